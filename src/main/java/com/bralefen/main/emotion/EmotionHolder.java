package com.bralefen.main.emotion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.face.model.EmojiPageModel;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The emotion page of a chat keyboard: the small chat emoji that EmojiHelper loads, then a delete
 * cell. A tap hands the emoji's code to the listener set with setListener; the delete cell hands
 * an empty text.
 */
public class EmotionHolder extends ItemViewHolder<Object> {

    public interface MyListener {
        void onEmotionClick(String emotionText);
    }

    private final List<EmojiModel> emojis = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.emotion_page;
    }

    @Override
    public void onCreate(int viewType) {
        EmojiHelper.getInstance().loadEmojis();
        if (!EmojiHelper.typeLists.isEmpty()) {
            for (EmojiPageModel page : EmojiHelper.typeLists.get(0).pages) {
                emojis.addAll(page.emojis);
            }
        }
        GridView grid = findViewById(R.id.emotion_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < emojis.size() ? emojis.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                cell.setImageResource(position < emojis.size() ? emojis.get(position).imageResId : android.R.drawable.ic_input_delete);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getListener() instanceof MyListener) {
                    ((MyListener) getListener()).onEmotionClick(position < emojis.size() ? emojis.get(position).code : "");
                }
            }
        });
    }

    @Override
    public void onSetValues(Object item, PositionInfo positionInfo) {
    }
}
