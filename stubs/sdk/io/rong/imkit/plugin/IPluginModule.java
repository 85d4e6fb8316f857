// Stand-in for RongCloud IMKit: a button of the conversation input's extension bar.
package io.rong.imkit.plugin;

public interface IPluginModule {
}
