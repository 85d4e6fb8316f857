// Stand-in for Tencent MTA analytics: the start-up failure (never thrown: the stand-in does nothing).
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
