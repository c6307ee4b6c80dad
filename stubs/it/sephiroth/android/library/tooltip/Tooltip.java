/* Stand-in for the it.sephiroth tooltip library. */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small replacement that shows the text in a PopupWindow below the anchor view after the show
 * delay, and closes it on touch as the close policy says (once the activate delay has passed) or
 * after the close timeout. Arrow and overlay are not drawn, and touches are always consumed.
 */
public class Tooltip {

    public enum Gravity {
        BOTTOM
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class ClosePolicy {

        private boolean insideClose;
        private boolean outsideClose;

        /**
         * Whether a touch on the tooltip closes it; touches are always consumed.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            return this;
        }

        /**
         * Whether a touch outside the tooltip closes it.
         */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            return this;
        }
    }

    public static class Builder {

        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeTimeout;
        private long activateDelay;
        private long showDelay;
        private CharSequence text;
        private int maxWidth;

        /**
         * The id is ignored here, unlike the library, which keeps it.
         */
        public Builder(int id) {
        }

        /**
         * The tooltip always shows below the anchor.
         */
        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            return this;
        }

        /**
         * A timeout of 0 keeps the tooltip until a touch closes it.
         */
        public Builder closePolicy(ClosePolicy policy, long timeoutMillis) {
            closePolicy = policy;
            closeTimeout = timeoutMillis;
            return this;
        }

        public Builder activateDelay(long millis) {
            activateDelay = millis;
            return this;
        }

        public Builder showDelay(long millis) {
            showDelay = millis;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int pixels) {
            maxWidth = pixels;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {

        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;
        private long shownAt;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        };

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            handler.postDelayed(showRunnable, builder.showDelay);
        }

        public void hide() {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        }

        private void showNow() {
            final View anchor = builder.anchor;
            // A tooltip for a view that has left the screen is dropped.
            if (popup != null || anchor == null || anchor.getWindowToken() == null) {
                return;
            }
            float density = context.getResources().getDisplayMetrics().density;
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) (8 * density);
            textView.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0xee, 0x33, 0x33, 0x33));
            background.setCornerRadius(4 * density);
            textView.setBackground(background);
            int widthLimit = context.getResources().getDisplayMetrics().widthPixels;
            if (builder.maxWidth > 0) {
                widthLimit = Math.min(widthLimit, builder.maxWidth);
                textView.setMaxWidth(builder.maxWidth);
            }
            textView.measure(View.MeasureSpec.makeMeasureSpec(widthLimit, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Outside touches arrive as ACTION_OUTSIDE; the interceptor decides on every touch, so
            // the window does not close itself.
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    if (SystemClock.uptimeMillis() - shownAt < builder.activateDelay) {
                        return true;
                    }
                    boolean outside = action == MotionEvent.ACTION_OUTSIDE
                            || event.getX() < 0 || event.getY() < 0
                            || event.getX() >= v.getWidth() || event.getY() >= v.getHeight();
                    if (outside ? builder.closePolicy.outsideClose : builder.closePolicy.insideClose) {
                        hide();
                    }
                    return true;
                }
            });
            popup.showAsDropDown(anchor, (anchor.getWidth() - textView.getMeasuredWidth()) / 2, 0);
            shownAt = SystemClock.uptimeMillis();
            if (builder.closeTimeout > 0) {
                handler.postDelayed(hideRunnable, builder.closeTimeout);
            }
        }
    }
}
