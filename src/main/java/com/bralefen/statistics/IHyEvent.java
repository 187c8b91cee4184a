/*
 * Contract for the room link-mic reporter: fetch the report switch, send a report, and run the
 * periodic check.
 */
package com.bralefen.statistics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IHyEvent {

    void feedback(@NonNull final String prid, @NonNull final String op, @Nullable final String status);

    void getNeedReport(@NonNull String prid);

    void loop();
}
