/*
 * Maps a fixed set of SKU strings to product resources loaded through ResourceLoader; any other
 * SKU yields null, and a null skuId throws NullPointerException.
 */
package unnamed;

final class ProductLookup extends BaseLookup {

    ProductLookup(int width, int height) {
        super(width, height);
    }

    public final Product getProduct(String skuId) {
        Product product = null;

        if (skuId.equals("27688")) {
            product = ResourceLoader.loadProduct(174);
        } else if (skuId.equals("27683")) {
            product = ResourceLoader.loadProduct(175);
        } else if (skuId.equals("24171")) {
            product = ResourceLoader.loadProduct(176);
        } else if (skuId.equals("LOG")) {
            product = ResourceLoader.loadProduct(177);
        }

        return product;
    }
}
