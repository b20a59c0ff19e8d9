/*
 * An abstract RelativeLayout that keeps an ordered list of timeout models built from a digit code.
 * Subclasses build their views in initLayout and turn each one-character tag into a model in
 * createModel. fillModels appends the models in order, and currentModel holds whichever one a
 * subclass picks. The constructor chain calls initLayout from the base constructor, so subclass
 * field initializers have not run yet when it executes.
 */
package app.ad.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <p>描述：抽象布局</p>
 */
public abstract class BaseModelLayout<T extends TimeoutModel> extends RelativeLayout {

    public String className = getClass().getSimpleName();

    public final static int TIMEOUT_MSG_ID = 467;

    public abstract void initLayout();

    public List<T> models = new ArrayList<>();

    public T currentModel;

    public BaseModelLayout(Context context) {
        this(context, null);
    }
    public BaseModelLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BaseModelLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public abstract T createModel(String modelType);

    /**
     * 填充model
     * @param baseRatio 取前三位数字，每一位创建一个model；若是0，按随机顺序创建"1"、"2"、"3"
     * @return 参数小于0时返回false
     */
    public final boolean fillModels(int baseRatio) {
        if(baseRatio < 0) {
            return false;
        }
        List<String> list = new ArrayList<>(3);
        String ratioStr = String.valueOf(baseRatio);
        // Example: 0 gives the tags 1, 2 and 3 in a random order such as 2, 3, 1; 4721 is cut to
        // 472 and gives 4, 7, 2.
        if(ratioStr.equals("0")) {
            list.add("1");
            list.add("2");
            list.add("3");
            while(list.size() > 0) {
                String tag = list.remove(new Random().nextInt(list.size()));
                // Models are appended, so a second call adds to the existing list instead of
                // replacing it.
                models.add(createModel(tag));
            }
        } else {
            try {
                if(ratioStr.length() > 3) {
                    ratioStr = ratioStr.substring(0, 3);
                }
                for (int i = 0; i < ratioStr.length(); i++) {
                    models.add(createModel(ratioStr.substring(i, i + 1)));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
