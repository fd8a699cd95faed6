package net.norrara.bycy;

/**
 * One order line as PosDatabase.insertOrder and updateOrder write it to pos_u_orderdish.
 * flowId -1 inserts a new line; any other value updates the unsent line with that int_flowid.
 */
public class DishOrder {
	public int flowId;
	public long parentId;
	public String dishNo;
	public String dishName;
	public String unitNo;
	public double num;
	public double price;
	public double priceOrg;
	public int discount;
	public int discount2;
	public String barcode;
	public String suitFlag;
	public String suitDishNo;
	public String specialFlag;
	/** Coupon price taken (toggleFavourable); new lines start without it. */
	public String favourable = "N";
	public String hangFlag;
	public String presentFlag;
	public String printFlag;
	public String printMemo;
	public String operId;
	public String saleId;
}
