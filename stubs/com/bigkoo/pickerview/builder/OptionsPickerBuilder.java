// Stand-in for Android-PickerView's options picker builder (not served by any registry here): the one-letter setters are the forms the callers use; the style ones other than the title and the first selection have no effect here.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title;
    private int option1;
    private int option2;
    private int option3;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Title text. */
    public OptionsPickerBuilder c(String titleText) {
        title = titleText;
        return this;
    }

    /** The options first selected in each column. */
    public OptionsPickerBuilder a(int first, int second, int third) {
        option1 = first;
        option2 = second;
        option3 = third;
        return this;
    }

    /** Style setters (text sizes, colours): no effect in this stand-in. */
    public OptionsPickerBuilder i(int value) {
        return this;
    }

    public OptionsPickerBuilder j(int value) {
        return this;
    }

    public OptionsPickerBuilder g(int color) {
        return this;
    }

    public OptionsPickerBuilder b(int color) {
        return this;
    }

    public OptionsPickerBuilder a(int color) {
        return this;
    }

    public OptionsPickerBuilder l(int color) {
        return this;
    }

    public OptionsPickerBuilder m(int color) {
        return this;
    }

    public OptionsPickerBuilder d(boolean value) {
        return this;
    }

    public OptionsPickerBuilder d(int value) {
        return this;
    }

    /** Builds the picker. */
    public OptionsPickerView a() {
        return new OptionsPickerView(context, listener, title, option1, option2, option3);
    }
}
