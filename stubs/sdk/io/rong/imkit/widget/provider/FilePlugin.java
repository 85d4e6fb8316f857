// Stand-in for RongCloud IMKit: the send-a-file button of the extension bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.plugin.IPluginModule;

public class FilePlugin implements IPluginModule {
}
