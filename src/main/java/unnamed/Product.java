package unnamed;

// One product of the catalogue (resources 174-177): ISO-8859-1 text, the title on the first line,
// the description on the rest.
final class Product {
	final String title;
	final String text;

	Product(byte[] data) {
		int end = 0;
		while (end < data.length && data[end] != '\n') {
			++end;
		}

		title = new String(data, 0, end);
		text = end < data.length ? new String(data, end + 1, data.length - end - 1) : "";
	}
}
