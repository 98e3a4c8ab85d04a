// Stand-in for the Xone tips SDK's XoneTipStyle (com.xone): how a tip is shown.
package com.xone;

public class XoneTipStyle {

    final int animationStyle;
    final boolean showFromBottom;

    private XoneTipStyle(Builder builder) {
        animationStyle = builder.animationStyle;
        showFromBottom = builder.showFromBottom;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int animationStyle;
        private boolean showFromBottom;

        /** 0 shows a tip at once; any other value fades it in. */
        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setShowFromBottom(boolean showFromBottom) {
            this.showFromBottom = showFromBottom;
            return this;
        }

        public XoneTipStyle build() {
            return new XoneTipStyle(this);
        }
    }
}
