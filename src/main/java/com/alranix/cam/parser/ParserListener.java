/*
 * Receives reassembled frames and payload type changes from a StreamParser.
 */
package com.alranix.cam.parser;

public interface ParserListener {
    public void onFrame(int payloadType, int seq, byte[] payload, int length);

    public void onPayloadTypeChange(int payloadType);
}
