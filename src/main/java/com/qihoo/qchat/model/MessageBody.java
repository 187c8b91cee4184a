package com.qihoo.qchat.model;

import android.os.Parcelable;

/** The body of a chat message; each message type has its own kind. */
public abstract class MessageBody implements Parcelable {
}
