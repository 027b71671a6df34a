package com.alranix.cam.parser;

public abstract interface ParserListener {
    public abstract void onFrame(int payloadType, int fno, byte[] payload, int ms);

    public abstract void onPayloadTypeChange(int payloadType);
}
