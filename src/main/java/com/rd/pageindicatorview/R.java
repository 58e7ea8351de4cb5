package com.rd.pageindicatorview;

public final class R {
    public static final class attr {
        public static final int piv_animationDuration = 2130968860;
        public static final int piv_animationType = 2130968861;
        public static final int piv_autoVisibility = 2130968862;
        public static final int piv_count = 2130968863;
        public static final int piv_dynamicCount = 2130968864;
        public static final int piv_interactiveAnimation = 2130968865;
        public static final int piv_orientation = 2130968866;
        public static final int piv_padding = 2130968867;
        public static final int piv_radius = 2130968868;
        public static final int piv_rtl_mode = 2130968869;
        public static final int piv_scaleFactor = 2130968870;
        public static final int piv_select = 2130968871;
        public static final int piv_selectedColor = 2130968872;
        public static final int piv_strokeWidth = 2130968873;
        public static final int piv_unselectedColor = 2130968874;
        public static final int piv_viewPager = 2130968875;
    }

    public static final class id {
        public static final int auto = 2131296388;
        public static final int color = 2131296439;
        public static final int drop = 2131296469;
        public static final int fill = 2131296485;
        public static final int horizontal = 2131296498;
        public static final int none = 2131296658;
        public static final int off = 2131296664;
        public static final int on = 2131296665;
        public static final int scale = 2131296764;
        public static final int slide = 2131296840;
        public static final int swap = 2131296863;
        public static final int thinWorm = 2131296878;
        public static final int vertical = 2131296895;
        public static final int worm = 2131296906;
    }

    public static final class styleable {
        public static final int[] PageIndicatorView = {2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875};
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_select = 11;
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int PageIndicatorView_piv_viewPager = 15;
    }
}
