package be.pelsalia.ttsbeat;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dialog = 0x7f020000;
        public static final int dice = 0x7f020001;
        public static final int icon = 0x7f020002;
        public static final int more = 0x7f020003;
        public static final int settings = 0x7f020004;
        public static final int stop = 0x7f020005;
    }
    public static final class id {
        public static final int beat = 0x7f060008;
        public static final int mClear = 0x7f06000e;
        public static final int mMore = 0x7f060010;
        public static final int mRandom = 0x7f06000d;
        public static final int mRender = 0x7f060011;
        public static final int mSave = 0x7f060012;
        public static final int mSend = 0x7f060013;
        public static final int mSettings = 0x7f06000f;
        public static final int pitchBar = 0x7f06000a;
        public static final int speedBar = 0x7f060009;
        public static final int step1 = 0x7f060000;
        public static final int step2 = 0x7f060001;
        public static final int step3 = 0x7f060002;
        public static final int step4 = 0x7f060003;
        public static final int step5 = 0x7f060004;
        public static final int step6 = 0x7f060005;
        public static final int step7 = 0x7f060006;
        public static final int step8 = 0x7f060007;
        public static final int stepList = 0x7f06000b;
        public static final int text = 0x7f06000c;
    }
    public static final class layout {
        public static final int main = 0x7f030000;
        public static final int scroll = 0x7f030001;
        public static final int splash = 0x7f030002;
    }
    public static final class menu {
        public static final int menu = 0x7f050000;
    }
    public static final class string {
        public static final int app_name = 0x7f040001;
        public static final int hello = 0x7f040000;
    }
}
