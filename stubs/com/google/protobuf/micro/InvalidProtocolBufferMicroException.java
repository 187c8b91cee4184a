// Stand-in for the protobuf "micro" runtime (not served by any registry here): thrown when bytes are not a valid message.
package com.google.protobuf.micro;

import java.io.IOException;

public class InvalidProtocolBufferMicroException extends IOException {
    public InvalidProtocolBufferMicroException(String description) {
        super(description);
    }
}
