/*
 * A single settings row that inflates a layout holding a left icon, a title, a right-hand value
 * text, a switch, a right arrow and top and bottom dividers, and shows or hides each part. The
 * constructor reads XML attributes and applies them. The init overloads then reconfigure the row
 * for common shapes (title only, title with right text, or title with switch, each with or without
 * an icon) and return this for chaining. Style setters change the padding, sizes and colors of the
 * inflated children. The listener setters attach click and touch handlers that report back with a
 * SettingItem tag supplied by the caller.
 */
package com.pelnotix.libmediacomponent.components.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.icatchtek.baseutil.log.AppLog;
import com.pelnotix.libmediacomponent.R;

/**
 * Every setter guards its target child against null, so a layout missing that child turns the call
 * into a no-op.
 */
public class CommonItemView extends LinearLayout {
    private Context context;
    private LinearLayout rootLayout;
    private ImageView leftIconImv;
    private TextView titleTxv;
    private Switch rightSwitch;
    private TextView rightValueTxv;
    private ImageView rightArrowImv;
    private View dividerTopView;
    private View dividerBottomView;

    /**
     * Kept in fields and read when an event fires, so the handlers always call whatever listener
     * is stored at that moment.
     */
    private OnItemClickListener onItemClickListener;
    private OnArrowClickListener onArrowClickListener;
    private OnSwitchChangedListener onSwitchChangedListener;

    private int itemIconRes = -1;

    private int layoutId = R.layout.common_item_layout;


    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        // Defaults when absent: icon, arrow, top divider and switch are hidden, while the bottom
        // divider and right text are shown. Resource ids default to -1, and the content setters
        // ignore ids that are not positive, so an absent text or icon leaves whatever the inflated
        // layout already holds.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        int itemIconRes = typedArray.getResourceId(R.styleable.CommonItemView_item_icon, -1);
        boolean show_icon = typedArray.getBoolean(R.styleable.CommonItemView_show_icon, false);
        boolean show_arrow_right = typedArray.getBoolean(R.styleable.CommonItemView_show_arrow_right, false);
        boolean show_divider_top = typedArray.getBoolean(R.styleable.CommonItemView_show_divider_top, false);
        boolean show_divider_bottom = typedArray.getBoolean(R.styleable.CommonItemView_show_divider_bottom, true);

        int text_content = typedArray.getResourceId(R.styleable.CommonItemView_text_content, -1);
        int right_text_content = typedArray.getResourceId(R.styleable.CommonItemView_right_text_content, -1);
        int right_text_background = typedArray.getResourceId(R.styleable.CommonItemView_right_text_background, -1);
        boolean show_right_text = typedArray.getBoolean(R.styleable.CommonItemView_show_right_text, true);

        boolean show_right_switch = typedArray.getBoolean(R.styleable.CommonItemView_show_right_switch, false);

        typedArray.recycle();

        // Children must exist before the lookups below, and the show and set calls at the end rely
        // on those lookups. Moving them above the inflate would make each call a silent no-op.
        LayoutInflater.from(context).inflate(layoutId, this);

        dividerTopView = findViewById(R.id.divider_top);
        dividerBottomView = findViewById(R.id.divider_bottom);

        rootLayout = findViewById(R.id.root_layout);
        leftIconImv = findViewById(R.id.left_icon);
        titleTxv = findViewById(R.id.title_content_txv);
        rightValueTxv = findViewById(R.id.right_text_txv);
        rightSwitch = findViewById(R.id.right_switch);
        rightArrowImv = findViewById(R.id.right_icon_imv);

        setIcon(itemIconRes);
        showIcon(show_icon);
        showArrowRight(show_arrow_right);
        showDividerTop(show_divider_top);
        showDividerBottom(show_divider_bottom);
        setTitlecontent(text_content);
        setRightTextContent(right_text_content);
        setRightTextBackground(right_text_background);
        // Right text and switch visibility are independent here, so XML can show both at once; the
        // init overloads show at most one of them.
        showRightText(show_right_text);
        showRightSwitch(show_right_switch);
    }


    /**
     * 初始化显示，仅包含文本标题,且不带图标
     * @param titleContent
     * @return
     */
    public CommonItemView init(String titleContent) {
        // Every part's visibility is set explicitly, so the same view can be re-initialised into
        // another shape without leftovers. A null title keeps the previous text.
        showIcon(false);
        showArrowRight(true);
        showRightText(false);
        showRightSwitch(false);
        setTitlecontent(titleContent);
        return this;
    }

    /**
     * 初始化显示，仅包含文本标题,且带图标
     * @param iconRes
     * @param titleContent
     * @return
     */
    public CommonItemView init(int iconRes, String titleContent) {
        showIcon(true);
        showArrowRight(true);
        showRightText(false);
        showRightSwitch(false);
        // setIcon ignores ids that are not positive, so passing 0 shows the icon view with
        // whatever image it already holds.
        setIcon(iconRes);
        setTitlecontent(titleContent);
        return this;
    }

    /**
     * 初始化显示，包含文本标题与右侧文本不带图标
     * @param titleContent
     * @param textRight
     * @param showArrow
     * @return
     */
    public CommonItemView init(String titleContent, String textRight, boolean showArrow) {
        showIcon(false);
        showArrowRight(showArrow);
        showRightText(true);
        showRightSwitch(false);
        setTitlecontent(titleContent);
        setRightTextContent(textRight);
        return this;
    }

    /**
     * 初始化显示，包含文本标题与右侧文本带图标
     * @param iconRes
     * @param titleContent
     * @param textRight
     * @param showArrow
     * @return
     */
    public CommonItemView init(int iconRes, String titleContent, String textRight, boolean showArrow) {
        showIcon(true);
        showArrowRight(showArrow);
        showRightText(true);
        showRightSwitch(false);
        setIcon(iconRes);
        setTitlecontent(titleContent);
        setRightTextContent(textRight);
        return this;
    }

    /**
     * 初始化显示，仅包含文本标题与开关，不带图标
     * @param titleContent
     * @param checked
     * @return
     */
    public CommonItemView init(String titleContent, boolean checked) {
        showIcon(false);
        showArrowRight(false);
        showRightText(false);
        showRightSwitch(true);
        setTitlecontent(titleContent);
        setRightSwitchChecked(checked);
        return this;
    }

    /**
     * 初始化显示，仅包含文本标题与开关，带图标
     * @param iconRes
     * @param titleContent
     * @param checked
     * @return
     */
    public CommonItemView init(int iconRes, String titleContent, boolean checked) {
        showIcon(true);
        showArrowRight(false);
        showRightText(false);
        showRightSwitch(true);
        setIcon(iconRes);
        setTitlecontent(titleContent);
        setRightSwitchChecked(checked);
        return this;
    }


    /**
     * Replaces top and bottom padding with one pixel value and keeps the current left and right,
     * e.g. 24 gives top = bottom = 24 px.
     */
    public void setItemPaddingTopBottom(int itemPaddingTopBottom) {
        if (rootLayout!=null) {
            int left = rootLayout.getPaddingLeft();
            int right = rootLayout.getPaddingRight();
            rootLayout.setPadding(left, itemPaddingTopBottom, right, itemPaddingTopBottom);
        }
    }

    /**
     * Mirror of the above: left and right get the value, and the current top and bottom are kept.
     */
    public void setItemPaddingLeftRight(int itemPaddingLeftRight) {
        if (rootLayout!=null) {
            int bottom = rootLayout.getPaddingBottom();
            int top = rootLayout.getPaddingTop();
            rootLayout.setPadding(itemPaddingLeftRight, top, itemPaddingLeftRight, bottom);
        }
    }

    /**
     * Same pixel padding on all four sides of the icon view.
     */
    public void setIconPadding(int iconPadding) {
        if (leftIconImv!=null) {
            leftIconImv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
    }

    /**
     * Width and height are both set to iconSize in pixels, so the icon box is square.
     * setLayoutParams is needed so the new size triggers a relayout.
     */
    public void setIconSize(int iconSize) {
        if (leftIconImv!=null) {
            ViewGroup.LayoutParams layoutParams = leftIconImv.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            leftIconImv.setLayoutParams(layoutParams);
        }
    }


    /**
     * dividerColor is a resource id used as the background of both dividers, so one call styles
     * top and bottom alike.
     */
    public void setDividerColor(int dividerColor) {
        if (dividerTopView!=null) {
            dividerTopView.setBackgroundResource(dividerColor);
        }
        if (dividerBottomView!=null) {
            dividerBottomView.setBackgroundResource(dividerColor);
        }
    }

    /**
     * Sets the pixel height of both dividers, whether or not they are visible.
     */
    public void setDividerHigiht(int dividerHigiht) {

        if (dividerTopView!=null) {
            ViewGroup.LayoutParams layoutParams = dividerTopView.getLayoutParams();
            layoutParams.height = dividerHigiht;
            dividerTopView.setLayoutParams(layoutParams);
        }

        if (dividerBottomView!=null) {
            ViewGroup.LayoutParams layoutParams = dividerBottomView.getLayoutParams();
            layoutParams.height = dividerHigiht;
            dividerBottomView.setLayoutParams(layoutParams);
        }
    }

    /**
     * TextView.setTextSize(float) treats the value as sp, so 16 gives 16sp text.
     */
    public void setTitleSize(int titleSize) {
        if (titleTxv!=null) {
            titleTxv.setTextSize(titleSize);
        }
    }

    /**
     * titleColor must be a color resource id; it is resolved through the context and not used as a
     * raw color value.
     */
    public void setTitleColor(int titleColor) {
        if (titleTxv!=null) {
            titleTxv.setTextColor(context.getColor(titleColor));
        }
    }

    public void setRightTextSize(int rightTextSize) {
        if (rightValueTxv!=null) {
            rightValueTxv.setTextSize(rightTextSize);
        }
    }

    /**
     * Same resolution rule as setTitleColor.
     */
    public void setRightTextColor(int rightTextColor) {
        if (rightValueTxv!=null) {
            rightValueTxv.setTextColor(context.getColor(rightTextColor));
        }
    }

    /**
     * Only the thumb is tinted, with one color for every state, so checked and unchecked thumbs
     * share that color while the track keeps its own tint.
     */
    public void setRightSwitchColor(int rightSwitchColor) {
        if (rightSwitch!=null) {
            rightSwitch.setThumbTintList(ColorStateList.valueOf(context.getColor(rightSwitchColor)));
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden part frees its space in the row.
     */
    public void showIcon(boolean show) {
        if (leftIconImv!=null) {
            leftIconImv.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Ids of zero or below are skipped, which is how the -1 default from XML leaves the image
     * untouched.
     */
    public void setIcon(int resId) {
        if (resId>0&&leftIconImv!=null) {
            leftIconImv.setImageResource(resId);
        }

    }

    public void showArrowRight(boolean show) {
        if (rightArrowImv!=null) {
            rightArrowImv.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showDivider(boolean showTop, boolean showBottom) {
        showDividerTop(showTop);
        showDividerBottom(showBottom);
    }

    public void showDividerTop(boolean show) {
        if (dividerTopView!=null) {
            dividerTopView.setVisibility(show ? VISIBLE : GONE);
        }

    }

    public void showDividerBottom(boolean show) {
        if (dividerBottomView!=null) {
            dividerBottomView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Two overloads: the resource one skips ids of zero or below, and the String one skips null,
     * so neither can clear the title by passing those.
     */
    public void setTitlecontent(int resId) {
        if (resId>0&&titleTxv!=null) {
            titleTxv.setText(resId);
        }
    }

    public void setTitlecontent(String value) {
        if (value != null&&titleTxv!=null) {
            titleTxv.setText(value);
        }
    }

    public void setRightTextContent(int resId) {
        if (resId>0&&rightValueTxv!=null) {
            rightValueTxv.setText(resId);
        }
    }

    public void setRightTextContent(String value) {
        if (value != null&&rightValueTxv!=null) {
            rightValueTxv.setText(value);
        }
    }

    public void setRightTextBackground(int resId) {
        if (resId>0&&rightValueTxv!=null) {
            rightValueTxv.setBackgroundResource(resId);
        }
    }

    /**
     * Padding in pixels, applied as given to the right value text.
     */
    public void setRightTextPadding(int left, int top, int right, int bottom) {
        if (rightValueTxv!=null) {
            rightValueTxv.setPadding(left, top, right, bottom);
        }
    }

    public void showRightText(boolean show) {
        if (rightValueTxv!=null) {
            rightValueTxv.setVisibility(show ? VISIBLE : GONE);
        }

    }

    public void showRightSwitch(boolean show) {
        if (rightSwitch!=null) {
            rightSwitch.setVisibility(show ? VISIBLE : GONE);
        }

    }

    /**
     * Programmatic checks do not go through the touch listener, so onSwitchChanged is not called
     * for them.
     */
    public void setRightSwitchChecked(boolean checked) {
        if (rightSwitch!=null) {
            rightSwitch.setChecked(checked);
        }

    }


    /**
     * The tag is the SettingItem given when the listener was attached, so one listener can serve
     * many rows.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, SettingItem tag);
    }

    /**
     * Makes the whole row (rootLayout) clickable, and each call replaces the previous click
     * handler. With a null listener the handler stays attached but does nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener, SettingItem tag) {
        this.onItemClickListener = listener;
        if (rootLayout!=null) {
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, tag);
                    }
                }
            });
        }

    }

    public interface OnArrowClickListener {
        void onArrowClick(View view, SettingItem tag);
    }

    /**
     * Bound to the arrow image alone, separate from the row click handler.
     */
    public void setOnArrowClickListener(OnArrowClickListener listener, SettingItem tag) {
        this.onArrowClickListener = listener;
        if (rightArrowImv!=null) {
            rightArrowImv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onArrowClickListener != null) {
                        onArrowClickListener.onArrowClick(v, tag);
                    }
                }
            });
        }

    }

    public interface OnSwitchChangedListener {
        void onSwitchChanged(View view, SettingItem tag, boolean checked);
    }

    /**
     * On finger up, the switch state is read after a 500 ms delay, so the listener gets the state
     * after the toggle has settled, and only if the touch changed it. Returning false lets the
     * Switch still handle the touch itself.
     */
    public void setOnSwitchChangedListener(OnSwitchChangedListener listener, SettingItem tag) {
        this.onSwitchChangedListener = listener;
        if (rightSwitch!=null) {
            rightSwitch.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger-up event matters; down and move events pass straight
                    // through.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //Switch的起始状态
                        AppLog.i("TAG", "Switch的起始开关状态：" + rightSwitch.isChecked());
                        // This OnTouchListener runs before the Switch's own onTouchEvent, so the
                        // value read here is still the state before this touch toggles it.
                        final boolean startChecked = rightSwitch.isChecked();

                        //延迟500ms去获取Switch的开关状态
                        Handler handler = new Handler();
                        // A Handler made without a looper argument uses the current thread's
                        // looper. Touch events arrive on the UI thread, so the delayed check runs
                        // there too.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppLog.i("TAG", "Switch的最终开关状态：" + rightSwitch.isChecked());

                                // Example: a tap that flips false to true reports true, while a
                                // touch that ends without toggling reports nothing. The listener
                                // field is read when the delay ends, so a listener set within
                                // those 500 ms is the one called.
                                if (onSwitchChangedListener != null && rightSwitch.isChecked() != startChecked) {
                                    // v is the Switch itself, since the touch listener is attached
                                    // to rightSwitch.
                                    onSwitchChangedListener.onSwitchChanged(v, tag, rightSwitch.isChecked());
                                }
                            }
                        }, 500);
                    }
                    return false;
                }
            });
        }

    }

}
