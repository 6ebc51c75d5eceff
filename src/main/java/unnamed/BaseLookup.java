package unnamed;

// A catalogue of products by SKU, laid out in an area of width x height.
abstract class BaseLookup {
	final int width;
	final int height;

	BaseLookup(int width, int height) {
		this.width = width;
		this.height = height;
	}

	abstract Product getProduct(String sku);
}
