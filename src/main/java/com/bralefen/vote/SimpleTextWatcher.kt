/*
 * Adapts TextWatcher to one lambda that gets the full text after each change. The before and
 * on-change hooks do nothing. A null Editable reaches fn as the string "null".
 */
package com.bralefen.vote

import android.text.Editable
import android.text.TextWatcher

class SimpleTextWatcher(private val fn: (String) -> Any) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        fn.invoke(editable.toString())
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
