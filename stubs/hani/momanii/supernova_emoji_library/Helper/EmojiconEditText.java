// Stand-in for the emoji keyboard library's EmojiconEditText: a plain EditText; emoji are kept
// as ordinary Unicode text.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
