package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static int fastScrollEnabled = 2130969011;
        public static int fastScrollHorizontalThumbDrawable = 2130969012;
        public static int fastScrollHorizontalTrackDrawable = 2130969013;
        public static int fastScrollVerticalThumbDrawable = 2130969014;
        public static int fastScrollVerticalTrackDrawable = 2130969015;
        public static int layoutManager = 2130969156;
        public static int recyclerViewStyle = 2130969441;
        public static int reverseLayout = 2130969447;
        public static int spanCount = 2130969500;
        public static int stackFromEnd = 2130969506;

        private attr() {}
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131165338;
        public static int fastscroll_margin = 2131165339;
        public static int fastscroll_minimum_range = 2131165340;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165350;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165351;
        public static int item_touch_helper_swipe_escape_velocity = 2131165352;

        private dimen() {}
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131296497;

        private id() {}
    }

    public static final class styleable {
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969156, 2130969447, 2130969500, 2130969506};
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {}
    }

    private R() {}
}
