package com.welberex.pos.perto_sdk;

/**
 * Central class to access all resources included in the project.
 * The nested classes each contain static integer fields referring to one type of resource.
 */
public final class R {

    private R() {
        //Do Nothing
    }

    /**
     * Class to access  all the string resources included in the project.
     * Each field references a string resource.
     */
    public static final class string {
        public static final int app_name = 0x7f0c0028;

        private string() {
            //Do Nothing
        }
    }

    /**
     * Class to access  all the raw resources included in the project.
     * Each field references a raw resource.
     */
    public static final class raw {
        public static final int barcode = 0x7f0b0000;
        public static final int barcode_logo = 0x7f0b0001;
        public static final int image_all = 0x7f0b0003;
        public static final int perto_logo = 0x7f0b0004;
        public static final int qrcode = 0x7f0b0005;
        public static final int ubuntu_mono_bold = 0x7f0b0006;
        public static final int ubuntu_mono_bold_italic = 0x7f0b0007;
        public static final int ubuntu_mono_italic = 0x7f0b0008;
        public static final int ubuntu_mono_regular = 0x7f0b0009;

        private raw() {
            //Do Nothing
        }
    }


}
