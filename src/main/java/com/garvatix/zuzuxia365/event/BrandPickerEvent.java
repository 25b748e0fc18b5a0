/*
 * Event container: the brand picker posts one of the two nested classes, and subscribers tell the
 * cases apart by class. Neither class parses its value; the ids stay in whatever string form the
 * poster builds.
 */
package com.garvatix.zuzuxia365.event;

/**
 * Two string events of the brand picker: BrandsChosen narrows the goods list to the chosen brand
 * ids, FavorBrandsSaved carries the ids saved as favourite brands.
 */
public class BrandPickerEvent {

    public static class FavorBrandsSaved {
        /**
         * The favourite-brand ids, as one string in the poster's format.
         */
        public String value;

        public FavorBrandsSaved(String value) {
            this.value = value;
        }
    }

    public static class BrandsChosen {
        /**
         * The brand ids that should narrow the goods list.
         */
        public String value;

        public BrandsChosen(String value) {
            this.value = value;
        }
    }
}
