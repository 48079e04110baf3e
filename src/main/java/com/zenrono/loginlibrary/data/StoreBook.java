/*
 * Serializable record for one book. It holds identifiers, cover and download details, counts,
 * price, publisher data and flags, plus three OpenAction values that pick how the study, test and
 * revise modes open. OpenAction maps integer codes to constants and falls back to OPEN_HTML for
 * any code it does not know. Equality rests on bookID alone while every instance hashes to 0, so
 * hash-based collections treat two objects with the same bookID as one entry. CourseCategory keeps
 * lists of these objects, which is why they must stay serializable.
 */
package com.zenrono.loginlibrary.data;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreBook implements Serializable{
	
	/**
	 * A fixed id keeps serialized books readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -1751234521986873477L;

	private String projectID;
	
	private String name;
	
	private String projectPDF;
	
	private String bookID;
	
	private String coverImage;
	
	private String coverImageFileName;
	
	private String downloadLink;
	
	/**
	 * These boxed Integer counts read as null until set, whereas the int fields below default to
	 * 0.
	 */
	private Integer noofvideos;
	
	private Integer noofimages;
	
	private Integer noofinteractiveobjs;
	
	private String price;
	
	private String priceCurrency;
	
	private String projectDesc;
	
	
	private String publishedOn;
	
	private String publisher;
	
	private String rating;
	
	private String version;
	
	private int points = 0;
	
	private int isFlashCardProject;
	
	private int flashCardCount;
	
	private int canPublish;
	
	private boolean show;
	
	private String productId;
	
	private String parentGroupId;
	
	/**
	 * Two accessor pairs act on this one field: isOrientation_landscape/setOrientation_landscape
	 * and isOrientation/setOrientation.
	 */
	private boolean orientation_landscape;
	
	
	private boolean isStudy;
	
	private boolean isTest;
	
	private boolean isRevise;
	
	/**
	 * Null until set; OpenAction.getValue turns a stored integer code into one of these constants.
	 */
	private OpenAction studyAction;
	  

	    /**
	     * OPEN_HTML = 0 , OPEN_FLASH_CARD = 1;
	     */

	    public enum OpenAction{

	        OPEN_HTML(0), OPEN_FLASH_CARD(1);

	        private int code;

	        /**
	         * No constant uses this constructor; one that did would keep code 0, the same code as
	         * OPEN_HTML.
	         */
	        OpenAction(){}

	        OpenAction(int code){
	            this.code = code;
	        }

	        /**
	         * Scans values() in declaration order and returns the first constant whose code
	         * matches. For example, getValue(1) gives OPEN_FLASH_CARD, while getValue(5) or
	         * getValue(-1) matches nothing and gives OPEN_HTML, so the result is never null.
	         */
	        public static OpenAction getValue(int i){
	            for (OpenAction u : OpenAction.values()){
	                if (u.getCode() == i){
	                    return u;
	                }
	            }
	            return OPEN_HTML;
	        }

	        public int getCode(){
	            return code;
	        }
	    }
	
	public OpenAction getStudyAction() {
		return studyAction;
	}

	public void setStudyAction(OpenAction studyAction) {
		this.studyAction = studyAction;
	}

	public OpenAction getTestAction() {
		return testAction;
	}

	public void setTestAction(OpenAction testAction) {
		this.testAction = testAction;
	}

	public OpenAction getReviseAction() {
		return reviseAction;
	}

	public void setReviseAction(OpenAction reviseAction) {
		this.reviseAction = reviseAction;
	}

	/**
	 * Declared after its accessors; like studyAction, this field and reviseAction stay null until
	 * set.
	 */
	private OpenAction testAction;
	
	private OpenAction reviseAction;

	
	
	public boolean isStudy() {
		return isStudy;
	}

	public void setStudy(boolean isStudy) {
		this.isStudy = isStudy;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	public boolean isRevise() {
		return isRevise;
	}

	public void setRevise(boolean isRevise) {
		this.isRevise = isRevise;
	}

	public boolean isOrientation_landscape() {
		return orientation_landscape;
	}

	public void setOrientation_landscape(boolean orientation_landscape) {
		this.orientation_landscape = orientation_landscape;
	}

	/**
	 * Static accessor for the serialization id; it reads nothing from an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectPDF() {
		return projectPDF;
	}

	public void setProjectPDF(String projectPDF) {
		this.projectPDF = projectPDF;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getCoverImageFileName() {
		return coverImageFileName;
	}

	public void setCoverImageFileName(String coverImageFileName) {
		this.coverImageFileName = coverImageFileName;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public Integer getNoofvideos() {
		return noofvideos;
	}

	public void setNoofvideos(Integer noofvideos) {
		this.noofvideos = noofvideos;
	}

	public Integer getNoofimages() {
		return noofimages;
	}

	public void setNoofimages(Integer noofimages) {
		this.noofimages = noofimages;
	}

	public Integer getNoofinteractiveobjs() {
		return noofinteractiveobjs;
	}

	public void setNoofinteractiveobjs(Integer noofinteractiveobjs) {
		this.noofinteractiveobjs = noofinteractiveobjs;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceCurrency() {
		return priceCurrency;
	}

	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}

	public String getProjectDesc() {
		return projectDesc;
	}

	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}

	public String getPublishedOn() {
		return publishedOn;
	}

	public void setPublishedOn(String publishedOn) {
		this.publishedOn = publishedOn;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Compares only bookID, so two books with the same id are equal whatever their other fields
	 * hold. The argument is cast without a type check and its bookID is dereferenced. Passing
	 * null, an object that is not a StoreBook, or a book whose bookID is null therefore throws
	 * instead of returning false.
	 */
	@Override
	public boolean equals(Object obj) {
		StoreBook book = (StoreBook) obj;
		return book.getBookID().equals(this.bookID);
	}
	
	/**
	 * A constant hash keeps books that are equal by bookID hashing alike. In a HashSet or HashMap
	 * every book lands in the same bucket, and lookups compare the entries one by one through
	 * equals.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
	public int getIsFlashCardProject() {
		return isFlashCardProject;
	}

	public void setIsFlashCardProject(int isFlashCardProject) {
		this.isFlashCardProject = isFlashCardProject;
	}

	public int getFlashCardCount() {
		return flashCardCount;
	}

	public void setFlashCardCount(int flashCardCount) {
		this.flashCardCount = flashCardCount;
	}

	public int getCanPublish() {
		return canPublish;
	}

	public void setCanPublish(int canPublish) {
		this.canPublish = canPublish;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean isOrientation() {
		return orientation_landscape;
	}

	public void setOrientation(boolean orientation) {
		this.orientation_landscape = orientation;
	}

	public String getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}
	/**
	 * These three flags start false and have their own accessors; this class draws no link between
	 * them and isStudy, isTest or isRevise.
	 */
	private boolean containMultipleTest=false;
	private boolean containMultipleRevise=false;
	private boolean containMultipleStudy=false;
	/**
	 * Starts empty, and the getter returns this same list, so callers can add selections in place;
	 * the setter may swap in another list or null.
	 */
	private ArrayList<LoginLibUtils.UserSelection> selections= new ArrayList<LoginLibUtils.UserSelection>();
	
	public ArrayList<LoginLibUtils.UserSelection> getSelections() {
		return selections;
	}

	public void setSelections(ArrayList<LoginLibUtils.UserSelection> selections) {
		this.selections = selections;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public boolean isContainMultipleTest() {
		return containMultipleTest;
	}

	public void setContainMultipleTest(boolean containMultipleTest) {
		this.containMultipleTest = containMultipleTest;
	}

	public boolean isContainMultipleRevise() {
		return containMultipleRevise;
	}

	public void setContainMultipleRevise(boolean containMultipleRevise) {
		this.containMultipleRevise = containMultipleRevise;
	}

	public boolean isContainMultipleStudy() {
		return containMultipleStudy;
	}

	public void setContainMultipleStudy(boolean containMultipleStudy) {
		this.containMultipleStudy = containMultipleStudy;
	}




}
