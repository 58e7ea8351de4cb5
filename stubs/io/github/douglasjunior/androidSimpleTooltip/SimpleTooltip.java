/*
 * Stand-in for the android-simple-tooltip library, which no registry here serves: a text bubble
 * shown next to an anchor view, with only the members this project calls.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final PopupWindow popupWindow;
    private final View anchorView;
    private final int gravity;
    private final int offsetX;
    private final int offsetY;
    private boolean showRequested = false;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        int padding = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.rgb(33, 33, 33));
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showRequested = false;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the bubble below (Gravity.BOTTOM, the default) or above (Gravity.TOP) the anchor. The
     * bubble appears once the anchor is laid out in a window, so this may be called while the
     * anchor is still being built (for example from an adapter's getView); a dismiss before then
     * cancels it.
     */
    public void show() {
        showRequested = true;
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (!showRequested || anchorView.getWindowToken() == null) {
                    return;
                }
                popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int y = offsetY;
                if (gravity == Gravity.TOP) {
                    y -= anchorView.getHeight() + popupWindow.getContentView().getMeasuredHeight();
                }
                popupWindow.showAsDropDown(anchorView, offsetX, y);
            }
        });
    }

    /**
     * True from show() until the bubble is dismissed.
     */
    public boolean isShowing() {
        return showRequested;
    }

    public void dismiss() {
        showRequested = false;
        popupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private int offsetX;
        private int offsetY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder offset(int x, int y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
