package app.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.core.AppState;

import com.telnelix.watoo.CoreApplication;
import com.telnelix.watoo.R;

/**
 * The background choices: each cell shows its swatch, and the chosen one is marked.
 */
public class ImageBgAdapter extends ItemAdapter<Integer> {
    public ImageBgAdapter(Context context) {
        super(context, R.layout.item_bg);
    }

    @Override
    public void bind(View view, Integer item) {
        ((ImageView) view.findViewById(R.id.Item_Bg_Img)).setImageResource(AppState.setBgIds[item]);
        view.findViewById(R.id.Item_Bg_Mark).setVisibility(item == CoreApplication.backgroundId ? View.VISIBLE : View.GONE);
    }
}
