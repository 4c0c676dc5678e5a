/*
 * Holds twenty-eight constant int arrays and no logic; nothing in this class reads or changes
 * them.
 */
package com.telrivio;

public final class ResourceIds {

    /**
     * Groups the arrays attrSet1 to attrSet28. Each field is static final, which fixes the array
     * reference but not its elements, so a write into one array is seen by every reader of that
     * field.
     */
    public static final class Styleables {

        /**
         * Every array lists its values in ascending order. Inserting a value in the middle of an
         * array shifts the index of every value after it.
         */
        public static final int[] attrSet1 = {2130771972, 2130771973};

        public static final int[] attrSet2 = {2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992,
                2130771993, 2130771994, 2130771995};

        /**
         * Several arrays repeat values: 16842964 appears in attrSet3, attrSet9, attrSet20 and
         * attrSet21, 2130771990 appears in attrSet2, attrSet3 and attrSet9, and 2130772058 appears
         * in attrSet9, attrSet20 and attrSet21.
         */
        public static final int[] attrSet3 = {16842948, 16842964, 2130771990, 2130772059, 2130772061, 2130772062, 2130772063,
                2130772064, 2130772065, 2130772066};

        public static final int[] attrSet4 = {2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046,
                2130772047, 2130772048};

        public static final int[] attrSet5 = {2130771979};

        public static final int[] attrSet6 = {2130772049};

        public static final int[] attrSet7 = {2130772036, 2130772037, 2130772038};

        public static final int[] attrSet8 = {2130772031, 2130772032};

        public static final int[] attrSet9 = {16842964, 2130771990, 2130772058, 2130772059, 2130772060, 2130772067, 2130772068};

        public static final int[] attrSet10 = {2130772034, 2130772035};

        public static final int[] attrSet11 = {2130772033};

        public static final int[] attrSet12 = {2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
                2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017,
                2130772018, 2130772019, 2130772020, 2130772021, 2130772022};

        public static final int[] attrSet13 = {2130771968, 2130771969, 2130771970, 2130771971};

        public static final int[] attrSet14 = {2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001,
                2130772002};

        public static final int[] attrSet15 = {2130772040};

        public static final int[] attrSet16 = {2130772039};

        public static final int[] attrSet17 = {2130772003};

        public static final int[] attrSet18 = {2130772083, 2130772084};

        public static final int[] attrSet19 = {2130772030};

        public static final int[] attrSet20 = {16842901, 16842904, 16842964, 2130772058, 2130772069, 2130772070, 2130772071,
                2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078, 2130772079};

        public static final int[] attrSet21 = {16842964, 2130772058, 2130772080, 2130772081, 2130772082};

        public static final int[] attrSet22 = {2130771986};

        public static final int[] attrSet23 = {2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056};

        public static final int[] attrSet24 = {2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028,
                2130772029};

        public static final int[] attrSet25 = {2130771974, 2130771975, 2130771976, 2130771977, 2130771978};

        public static final int[] attrSet26 = {2130771985};

        public static final int[] attrSet27 = {2130771980, 2130771981, 2130771982, 2130771983, 2130771984};

        /**
         * Array lengths range from a single value, as in attrSet5, attrSet6, attrSet11 and this
         * array, up to nineteen values in attrSet12.
         */
        public static final int[] attrSet28 = {2130772050};
    }
}
