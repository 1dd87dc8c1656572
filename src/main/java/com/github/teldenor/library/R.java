package com.github.teldenor.library;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int check_base_color = 2130903142;
        public static final int check_tick_color = 2130903143;
        public static final int clickable = 2130903168;
        public static final int radius = 2130903468;
        public static final int rate = 2130903469;
        public static final int uncheck_base_color = 2130903657;

        private attr() {
        }
    }


    public static final class color {
        public static final int tick_gray = 2131034311;
        public static final int tick_white = 2131034312;
        public static final int tick_yellow = 2131034313;

        private color() {
        }
    }


    public static final class id {
        public static final int fast = 2131230980;
        public static final int normal = 2131231136;
        public static final int slow = 2131231279;

        private id() {
        }
    }


    public static final class string {
        public static final int app_name = 2131623975;

        private string() {
        }
    }


    public static final class styleable {
        public static final int[] TickView = new int[]{2130903142, 2130903143, 2130903168, 2130903468, 2130903469, 2130903657};
        public static final int TickView_check_base_color = 0;
        public static final int TickView_check_tick_color = 1;
        public static final int TickView_clickable = 2;
        public static final int TickView_radius = 3;
        public static final int TickView_rate = 4;
        public static final int TickView_uncheck_base_color = 5;

        private styleable() {
        }
    }

}
