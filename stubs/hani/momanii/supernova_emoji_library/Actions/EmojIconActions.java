// Stand-in for the emoji keyboard library's EmojIconActions: the emoji button toggles a small
// panel of emoji at the bottom of the root view; a chosen emoji is inserted at the cursor of the
// focused field (or the first field when none has focus).
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Unlike the library, whose popup is a full emoji keyboard with categories and recent emoji, this
 * panel is one row of eight fixed emoji at the bottom of the root view. A tapped emoji replaces
 * the selection in the first registered field that has focus, or in the first field added when
 * none has focus.
 */
public class EmojIconActions {
    private static final String[] EMOJIS = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D",
            "\uD83D\uDE09", "\uD83D\uDE22", "\uD83D\uDC4D", "\u2764", "\uD83C\uDF39"};
    private final Context context;
    private final View rootView;
    private final ImageView emojiButton;
    private final List<EmojiconEditText> campos = new ArrayList<>();
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.emojiButton = emojiButton;
        campos.add(emojiconEditText);
    }

    public void addEmojiconEditTextList(EmojiconEditText... emojiconEditTexts) {
        for (EmojiconEditText campo : emojiconEditTexts) {
            if (!campos.contains(campo)) {
                campos.add(campo);
            }
        }
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(v -> {
            if (popup != null && popup.isShowing()) {
                closeEmojIcon();
            } else {
                mostrarPanel();
            }
        });
    }

    public void closeEmojIcon() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void mostrarPanel() {
        if (popup == null) {
            LinearLayout panel = new LinearLayout(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            for (String emoji : EMOJIS) {
                TextView boton = new TextView(context);
                boton.setText(emoji);
                boton.setTextSize(24);
                boton.setPadding(padding, padding, padding, padding);
                boton.setOnClickListener(v -> insertar(emoji));
                panel.addView(boton);
            }
            popup = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void insertar(String emoji) {
        EmojiconEditText campo = campos.get(0);
        for (EmojiconEditText c : campos) {
            if (c.hasFocus()) {
                campo = c;
                break;
            }
        }
        int inicio = Math.max(campo.getSelectionStart(), 0);
        int fin = Math.max(campo.getSelectionEnd(), 0);
        campo.getText().replace(Math.min(inicio, fin), Math.max(inicio, fin), emoji);
    }
}
