/*
 * Holds one order line's item, customer, pricing, quantity, weight and comment values as plain
 * mutable fields. It can also flatten a subset of those values into an Android Parcel so the
 * object can be passed between components. writeToParcel and the private Parcel constructor work
 * as a pair: the constructor reads values back in exactly the order they were written, and CREATOR
 * hands that constructor to the framework. Fields left out of that sequence come back with their
 * initializer defaults after a round trip. Apart from that pair, the class is getters and setters
 * that store and return values with no checks or conversions.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderDetail implements Parcelable{
	
	/**
	 * Most String fields start as an empty string, so an unset value reads as "" rather than null
	 * until a setter stores null; priceCode and priceSource are the exceptions and start as null.
	 */
	private String				status		   				= "";
	/**
	 * Not written to the Parcel, so a copy rebuilt by CREATOR has userId back at an empty string
	 * whatever the sender held.
	 */
	private String 				userId		 			= "";
    private String				company    				= "";
    private String				customer   				= "";
    private String				shipto     				= "";
	private String 				department 				= "";
	private String 				location 				= "";
    private String				itemNumber 				= "";
    private String				desc1 					= "";
    private String				desc2 					= "";				
    private String				desc3 					= "";
    private String				uom 					= "";				
    /**
     * Primitive conversion factor, parceled with writeDouble and kept separate from
     * selectedCnvFactor and stockingUomCnv.
     */
    private double				uomCnv 					= 0;
    private String				customerItem 			= "";
    /**
     * Boxed Double fields like this one are unboxed when writeToParcel calls writeDouble, so each
     * must hold a number, not null, before the object is parceled, or the unboxing throws
     * NullPointerException.
     */
    private Double				price 					= 0d;
    private Double				linePrice 				= 0d;
    private Double				lineDiscount 			= 0d;
    private Double				cost 					= 0d;
    /**
     * Quantities are kept as text here and are never parsed by this class, so any numeric checks
     * belong to callers.
     */
    private String				quantity 				= "";
    private String				orderedQuantity 		= "";
    private Double				overridePrice			= 0d;
    private String				cartId 					= "";
    private String				timeStamp 				= "";
    private String				createdTimeStamp 		= "";
    private String 				pBook 					= ""; 				//Price Book
    private String 				pBookDesc 				= ""; 				//Price Book Description
    private Double				onHand  				= 0d;
    private Double				openQrdQty  			= 0d;
    private String				pkgdesc					= "";
    private String				taxable					= "";
    private String				allowReturn				= "";
    private String				fromSerialNumber		= "";
    private String				toSerialNumber			= "";
    private String				updateGuide				= "";
    private String				splitByLoc				= "";
    private String				div						= "";
    private String				cls						= "";
    private String 				departmentName	 		= "";
    private String 				generalComments  		= "";
    private String 				internalComments  		= "";
    private String 				weightType		  		= "";
    private double	 			stdWeight		  		= 0.0;
    private String 				stdUom		  			= "";
    private Double			 	unitPrice		  		= 0.00;
    private String 				docid					= "";
    /**
     * Travels through the Parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean 			overridePriceFlag		= false;
    private String 				orderNo					= "";
    private String 				backOrdNo				= "";
    private String 				lineNo					= "";
    private String 				creditReasonCode		= "";
    private String				creditReasonDesc		= "";
    private String				smallImage				= "";
    private String				largeImage				= "";
    /**
     * Starts as null rather than "", so callers must check for null; writeString and readString
     * carry a null through unchanged, so a rebuilt copy also holds null.
     */
    private String				priceCode				= null;
    private String				priceSource				= null;
    /**
     * Stored as an int and written with writeInt, unlike the String date fields; it stays 0 until
     * a setter runs.
     */
    private int					promoExpireDate			= 0;
    private String				qtyUpdateTimeStamp		= "";
    /**
     * Each instance starts with its own empty list; the list is not parceled, so a copy rebuilt
     * from a Parcel always has an empty list.
     */
    private ArrayList<ProductUOM> uomList				= new ArrayList<ProductUOM>(); 
    /**
     * Not parceled, so a rebuilt copy has 0 here even when the sender had chosen a factor.
     */
    private double				selectedCnvFactor		= 0;
    private String				newItemExp				= "";  //New item expiry date
    private String				replacementItem			= "";  //Replacement item for discontinued item
    private String				addToCartQty			= "";
    private String				addToCartExtPrice		= "";
    private double				totalWeight				= 0.0;
    private double				totalPieces				= 0.0;
    private String				upc						= "";
    /**
     * The only String field with a non-empty default, "0"; it is not parceled, so a rebuilt copy
     * also reads "0".
     */
    private String				xRefDocId				= "0";
    private String				fromLocation			= "";
    private double				loadWeight				= 0;
    private String				expiryDate				= "";
    /**
     * Parceled, while the matching stockingUom is not, so after a round trip the conversion factor
     * survives but the unit name is back to "".
     */
    private Double 				stockingUomCnv          = 0d;
    private String 				stockingUom 			= "";
    private Double				unAvailableQty			= 0d;
    private String 				saleType 			    = "";
    private String				bcItemType			    = "";
    private String				brandName				= "";
    private String				slug					= "";
    private String				longDesc				= "";
    private String				corporate				= "";


	
	/** Default Constructor **/
	public OrderDetail() {
	}
	
	/** Constructor - with Parcelable **/
	private OrderDetail(Parcel in) {
		
		// Field initializers run before this body, so any field not read below keeps its default.
		// Each read must match the type and position of the matching write in writeToParcel:
		// Parcel values carry no names, so inserting, removing or reordering a line on only one
		// side shifts every later value into the wrong field or fails the read.
		status		   		= in.readString();
		company				= in.readString();
		customer			= in.readString();
		shipto				= in.readString(); 
		department			= in.readString();
		location			= in.readString();
		itemNumber 			= in.readString();
		desc1 				= in.readString();
		desc2 				= in.readString();
		desc3 				= in.readString();
		uom 				= in.readString();
		customerItem 		= in.readString();
		// readDouble returns a primitive, which is autoboxed into the Double field, so Double
		// fields are never null after unparceling.
		price 				= in.readDouble();
    	linePrice			= in.readDouble();
    	lineDiscount		= in.readDouble();
		quantity 			= in.readString();
		overridePrice  		= in.readDouble();
		onHand  	  		= in.readDouble();
		cost  	  			= in.readDouble();
		pkgdesc				= in.readString();
		taxable				= in.readString();
		splitByLoc			= in.readString();
		div					= in.readString();
		cls					= in.readString(); 
		uomCnv 				= in.readDouble();
		generalComments 	= in.readString();
		internalComments  	= in.readString();
    	weightType			= in.readString();
    	stdWeight		  	= in.readDouble();
    	stdUom		  		= in.readString();
    	unitPrice		  	= in.readDouble();;
    	docid				= in.readString();
    	// Any non-zero byte counts as true; writeToParcel only writes 1 or 0.
    	overridePriceFlag	= in.readByte() != 0;
    	orderNo				= in.readString();
    	backOrdNo			= in.readString();
    	lineNo				= in.readString();
    	creditReasonCode	= in.readString();
    	smallImage			= in.readString();
    	largeImage			= in.readString();
    	promoExpireDate		= in.readInt();
    	priceSource			= in.readString();
    	qtyUpdateTimeStamp	= in.readString();
    	orderedQuantity		= in.readString();
    	allowReturn			= in.readString();
		replacementItem		= in.readString();
		addToCartQty		= in.readString();
		addToCartExtPrice	= in.readString();
		totalWeight			= in.readDouble();
		totalPieces   		= in.readDouble();
		// May come back null, because the sender's priceCode starts as null unless set.
		priceCode			= in.readString();
		upc					= in.readString();
		loadWeight			= in.readDouble();
		expiryDate			= in.readString();
		// Read in the same order as the writes: unAvailableQty first, then stockingUomCnv.
		unAvailableQty      = in.readDouble();
		stockingUomCnv      = in.readDouble();
		saleType            = in.readString();
		brandName         	= in.readString();
		slug         	    = in.readString();
		longDesc         	= in.readString();

	}
    
	/**
	 * Android looks up this public static field by name when it rebuilds an OrderDetail from a
	 * Parcel or Bundle; without it that read fails.
	 */
	public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {
        public OrderDetail createFromParcel(Parcel in) {
            // The Parcel constructor is private, so this is the only way outside code gets an
            // instance from a Parcel.
            return new OrderDetail(in);
            
        }

        public OrderDetail[] newArray(int size) {
        	
            // Returns an array of the given length filled with nulls, for the framework to
            // populate.
            return new OrderDetail[size];
        
        }
    };

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getShipto() {
		return shipto;
	}

	public void setShipto(String shipto) {
		this.shipto = shipto;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getDesc3() {
		return desc3;
	}

	public void setDesc3(String desc3) {
		this.desc3 = desc3;
	}

	
	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getCustomerItem() {
		return customerItem;
	}

	public void setCustomerItem(String customerItem) {
		this.customerItem = customerItem;
	}

	public Double getPrice() {
		return price;
	}

	/**
	 * Accepts null, but a null price makes writeToParcel throw when it unboxes the value.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getFromLocation() {
		return fromLocation;
	}

	public void setFromLocation(String fromLocation) {
		this.fromLocation = fromLocation;
	}

	public Double getOverridePrice() {
		return overridePrice;
	}

	public void setOverridePrice(Double overridePrice) {
		this.overridePrice = overridePrice;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getpBook() {
		return pBook;
	}

	public void setpBook(String pBook) {
		this.pBook = pBook;
	}

	public String getpBookDesc() {
		return pBookDesc;
	}

	public void setpBookDesc(String pBookDesc) {
		this.pBookDesc = pBookDesc;
	}
	
	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPkgdesc() {
		return pkgdesc;
	}

	public void setPkgdesc(String pkgdesc) {
		this.pkgdesc = pkgdesc;
	}

	public String getTaxable() {
		return taxable;
	}

	public void setTaxable(String taxable) {
		this.taxable = taxable;
	}

	public String getAllowReturn() {
		return allowReturn;
	}

	public void setAllowReturn(String allowReturn) {
		this.allowReturn = allowReturn;
	}

	/** Describe the kinds of special objects contained in this Parcelable's marshaled representation **/
	@Override
	public int describeContents() {
		// Zero means the flattened form holds no file descriptors; only strings, doubles, one int
		// and one byte are written.
		return 0;
	}
	
	/*	Flatten this object in to a Parcel.
	 * 	*/
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// flags is ignored, so the same sequence is written in every case. Left out are userId,
		// cartId, timeStamp, createdTimeStamp, pBook, pBookDesc, openQrdQty, fromSerialNumber,
		// toSerialNumber, updateGuide, departmentName, creditReasonDesc, uomList,
		// selectedCnvFactor, newItemExp, xRefDocId, fromLocation, stockingUom, bcItemType and
		// corporate, which arrive at their defaults on the receiving side.
		dest.writeString(status);
		dest.writeString(company);
		dest.writeString(customer);
		dest.writeString(shipto);
		dest.writeString(department);
		dest.writeString(location);
		dest.writeString(itemNumber);
		dest.writeString(desc1);
		dest.writeString(desc2);
		dest.writeString(desc3);
		dest.writeString(uom);
		dest.writeString(customerItem);
		// writeDouble takes a primitive, so price and each Double written after it are unboxed
		// here and must be non-null.
		dest.writeDouble(price);	
		dest.writeDouble(linePrice);
		dest.writeDouble(lineDiscount);
		dest.writeString(quantity);	
		dest.writeDouble(overridePrice);
		dest.writeDouble(onHand);
		dest.writeDouble(cost);
		dest.writeString(pkgdesc);
		dest.writeString(taxable);
		dest.writeString(splitByLoc);
		dest.writeString(div);
		dest.writeString(cls);
		dest.writeDouble(uomCnv);
		dest.writeString(generalComments);
		dest.writeString(internalComments);
    	dest.writeString(weightType);
    	dest.writeDouble(stdWeight);
    	dest.writeString(stdUom);
    	dest.writeDouble(unitPrice);
    	dest.writeString(docid);
    	// Encodes the boolean as 1 or 0 because it is written as a byte; the constructor turns any
    	// non-zero byte back into true.
    	dest.writeByte((byte) (overridePriceFlag ? 1 : 0));
    	dest.writeString(orderNo);
    	dest.writeString(backOrdNo);
    	dest.writeString(lineNo);
    	dest.writeString(creditReasonCode);
    	dest.writeString(smallImage);
    	dest.writeString(largeImage);
    	// Written as an int to match the readInt at the same position in the constructor.
    	dest.writeInt(promoExpireDate);
    	dest.writeString(priceSource);
    	dest.writeString(qtyUpdateTimeStamp);
    	dest.writeString(orderedQuantity);
    	dest.writeString(allowReturn);
		dest.writeString(replacementItem);
		dest.writeString(addToCartQty);
		dest.writeString(addToCartExtPrice);
		dest.writeDouble(totalWeight);
		dest.writeDouble(totalPieces);
		// writeString records null as well as text, so priceCode and priceSource may be null here.
		dest.writeString(priceCode);
		dest.writeString(upc);
		dest.writeDouble(loadWeight);
		dest.writeString(expiryDate);
		// Both neighbours are doubles, so swapping this write with the next one on only one side
		// would raise no error and would silently exchange unAvailableQty and stockingUomCnv in
		// the rebuilt copy.
		dest.writeDouble(unAvailableQty);
		dest.writeDouble(stockingUomCnv);
		dest.writeString(saleType);
		dest.writeString(brandName);
		dest.writeString(slug);
		// Last value in the sequence; a new field must be added after this and also after the
		// longDesc read in the constructor, so both sides stay aligned.
		dest.writeString(longDesc);
	}

	public String getFromSerialNumber() {
		return fromSerialNumber;
	}

	public void setFromSerialNumber(String fromSerialNumber) {
		this.fromSerialNumber = fromSerialNumber;
	}

	public String getToSerialNumber() {
		return toSerialNumber;
	}

	public void setToSerialNumber(String toSerialNumber) {
		this.toSerialNumber = toSerialNumber;
	}

	public String getUpdateGuide() {
		return updateGuide;
	}

	public void setUpdateGuide(String updateGuide) {
		this.updateGuide = updateGuide;
	}

	public String getSplitByLoc() {
		return splitByLoc;
	}

	public void setSplitByLoc(String splitByLoc) {
		this.splitByLoc = splitByLoc;
	}

	public String getDiv() {
		return div;
	}

	public void setDiv(String div) {
		this.div = div;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public double getUomCnv() {
		return uomCnv;
	}

	public void setUomCnv(double uomCnv) {
		this.uomCnv = uomCnv;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	
    public Double getOpenQrdQty() {
		return openQrdQty;
	}

	public void setOpenQrdQty(Double openQrdQty) {
		this.openQrdQty = openQrdQty;
	}

	public Double getLinePrice() {
		return linePrice;
	}

	public void setLinePrice(Double linePrice) {
		this.linePrice = linePrice;
	}

	public Double getLineDiscount() {
		return lineDiscount;
	}

	public void setLineDiscount(Double lineDiscount) {
		this.lineDiscount = lineDiscount;
	}

	public String getGeneralComments() {
		return generalComments;
	}

	public void setGeneralComments(String generalComments) {
		this.generalComments = generalComments;
	}

	public String getInternalComments() {
		return internalComments;
	}

	public void setInternalComments(String internalComments) {
		this.internalComments = internalComments;
	}

	public String getCreditReasonCode() {
		return creditReasonCode;
	}

	public void setCreditReasonCode(String creditReasonCode) {
		this.creditReasonCode = creditReasonCode;
	}
	
    public Double getOnHand() {
		return onHand;
	}

	public void setOnHand(Double onHand) {
		this.onHand = onHand;
	}

	public String getWeightType() {
		return weightType;
	}

	public void setWeightType(String weightType) {
		this.weightType = weightType;
	}

	public double getStdWeight() {
		return stdWeight;
	}
	
	public void setStdWeight(double stdWeight) {
		this.stdWeight = stdWeight;
	}

	public String getStdUom() {
		return stdUom;
	}

	public void setStdUom(String stdUom) {
		this.stdUom = stdUom;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * Plain flag with no link to overridePrice; setting one does not change the other.
	 */
	public boolean isOverridePriceFlag() {
		return overridePriceFlag;
	}

	public void setOverridePriceFlag(boolean overridePriceFlag) {
		this.overridePriceFlag = overridePriceFlag;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getBackOrdNo() {
		return backOrdNo;
	}

	public void setBackOrdNo(String backOrdNo) {
		this.backOrdNo = backOrdNo;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries changes this
	 * object's list.
	 */
	public ArrayList<ProductUOM> getUomList() {
		return uomList;
	}

	/**
	 * Stores the caller's reference, so the caller and this object share one list afterwards; null
	 * is accepted and later getUomList calls would return it.
	 */
	public void setUomList(ArrayList<ProductUOM> uomList) {
		this.uomList = uomList;
	}
	
	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	/**
	 * Read back as 0 on any copy rebuilt from a Parcel, since this value is not written.
	 */
	public double getSelectedCnvFactor() {
		return selectedCnvFactor;
	}

	public void setSelectedCnvFactor(double selectedCnvFactor) {
		this.selectedCnvFactor = selectedCnvFactor;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public String getPriceSource() {
		return priceSource;
	}

	public void setPriceSource(String priceSource) {
		this.priceSource = priceSource;
	}

	/**
	 * Returns 0 until a setter runs or a Parcel supplies a value.
	 */
	public int getPromoExpireDate() {
		return promoExpireDate;
	}

	public void setPromoExpireDate(int promoExpireDate) {
		this.promoExpireDate = promoExpireDate;
	}

	public String getQtyUpdateTimeStamp() {
		return qtyUpdateTimeStamp;
	}

	public void setQtyUpdateTimeStamp(String qtyUpdateTimeStamp) {
		this.qtyUpdateTimeStamp = qtyUpdateTimeStamp;
	}

	public String getNewItemExp() {
		return newItemExp;
	}

	public void setNewItemExp(String newItemExp) {
		this.newItemExp = newItemExp;
	}

	public String getOrderedQuantity() {
		return orderedQuantity;
	}

	public void setOrderedQuantity(String orderedQuantity) {
		this.orderedQuantity = orderedQuantity;
	}

	public String getCreatedTimeStamp() {
		return createdTimeStamp;
	}

	public void setCreatedTimeStamp(String createdTimeStamp) {
		this.createdTimeStamp = createdTimeStamp;
	}

	public String getReplacementItem() {
		return replacementItem;
	}

	public void setReplacementItem(String replacementItem) {
		this.replacementItem = replacementItem;
	}

	public String getAddToCartQty() {
		return addToCartQty;
	}

	public void setAddToCartQty(String addToCartQty) {
		this.addToCartQty = addToCartQty;
	}

	public String getAddToCartExtPrice() {
		return addToCartExtPrice;
	}

	public void setAddToCartExtPrice(String addToCartExtPrice) {
		this.addToCartExtPrice = addToCartExtPrice;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

	public double getTotalPieces() {
		return totalPieces;
	}

	public void setTotalPieces(double totalPieces) {
		this.totalPieces = totalPieces;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	/**
	 * Returns "0" until set, not an empty string.
	 */
	public String getxRefDocId() {
		return xRefDocId;
	}

	public void setxRefDocId(String xRefDocId) {
		this.xRefDocId = xRefDocId;
	}

	public double getLoadWeight() {
		return loadWeight;
	}

	public void setLoadWeight(double loadWeight) {
		this.loadWeight = loadWeight;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getCreditReasonDesc() {
		return creditReasonDesc;
	}

	public void setCreditReasonDesc(String creditReasonDesc) {
		this.creditReasonDesc = creditReasonDesc;
	}

	/**
	 * Parceled value; it may be null only if a setter stored null, and then writeToParcel throws.
	 */
	public Double getStockingUomCnv() {
		return stockingUomCnv;
	}

	public void setStockingUomCnv(Double stockingUomCnv) {
		this.stockingUomCnv = stockingUomCnv;
	}

	/**
	 * Not parceled, so this reads "" on a rebuilt copy even when stockingUomCnv came through.
	 */
	public String getStockingUom() {
		return stockingUom;
	}

	public void setStockingUom(String stockingUom) {
		this.stockingUom = stockingUom;
	}
	
	public Double getUnAvailableQty() {
		return unAvailableQty;
	}

	public void setUnAvailableQty(Double unAvailableQty) {
		this.unAvailableQty = unAvailableQty;
	}
	
	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	/**
	 * Not parceled; a rebuilt copy returns "".
	 */
	public String getBcItemType() {
		return bcItemType;
	}

	public void setBcItemType(String bcItemType) {
		this.bcItemType = bcItemType;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getLongDesc() {
		return longDesc;
	}

	public void setLongDesc(String longDesc) {
		this.longDesc = longDesc;
	}

	/**
	 * Not parceled either, so it is empty on any copy built by CREATOR.
	 */
	public String getCorporate() {
		return corporate;
	}

	public void setCorporate(String corporate) {
		this.corporate = corporate;
	}

}
