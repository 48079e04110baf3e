/*
 * Holds the column names of the ownedbookmeta table, which stores a book's store details such as
 * cover, price, publisher and content counts. Queries refer to these constants instead of literal
 * strings.
 */
package com.zenrono.reader.database;

/**
 * Table and column names of ownedbookmeta, as created in CommonDAO.
 */
public class OwnedBookMetaModelConstants {

	public static final String TABLE_OWNED_BOOK_META = "ownedbookmeta";
	/**
	 * "_id" is the row key name that Android's CursorAdapter requires.
	 */
	public static final String ID = "_id";
	public static final String PROJECT_PDF = "project_pdf";
	public static final String BOOK_ID = "book_id";
	public static final String COVER_IMAGE = "cover_image";
	public static final String COVER_IMAGE_FILENAME = "cover_image_filename";
	public static final String DOWNLOAD_LINK = "download_link";
	public static final String PRICE = "price";
	public static final String PRICE_CURRENCY = "price_currency";
	public static final String PROJECT_DESC = "project_desc";
	public static final String PUBLISHED_ON = "published_on";
	public static final String PUBLISHER = "publisher";
	public static final String RATING = "rating";
	public static final String NO_OF_VIDEOS = "no_of_videos";
	public static final String NO_OF_IMAGES = "no_of_images";
	public static final String NO_OF_INTERACTIVE_OBJS = "no_of_interactive_objs";
	public static final String IS_FLASH_CARD_NODE = "is_flash_card_node";
	public static final String NO_OF_FLASH_CARDS = "no_of_flash_cards";

	/**
	 * A projection of all seventeen columns, starting with the key. A column added to the table
	 * needs its constant appended here too, or queries using this array will not return it.
	 */
	public static String[] ALL_COLUMNS = { ID, PROJECT_PDF, BOOK_ID, COVER_IMAGE, COVER_IMAGE_FILENAME,
			DOWNLOAD_LINK, PRICE, PRICE_CURRENCY, PROJECT_DESC, PUBLISHED_ON, PUBLISHER, RATING,
			NO_OF_VIDEOS, NO_OF_IMAGES, NO_OF_INTERACTIVE_OBJS, IS_FLASH_CARD_NODE, NO_OF_FLASH_CARDS };
}
