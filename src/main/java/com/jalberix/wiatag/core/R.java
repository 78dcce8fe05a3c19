package com.jalberix.wiatag.core;

public final class R {
    public static final class attr {
        private attr() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class styleable {
        public static int[] primaryAttrs = new int[]{16842948, 16842964, 2130968753, 2130969461, 2130969501, 2130969574, 2130969831, 2130969834, 2130969835};
        public static int[] secondaryAttrs = new int[]{2130969830, 2130969832, 2130969833, 2130969836, 2130969837, 2130969838};

        private styleable() {
        }
    }

    private R() {
    }
}
