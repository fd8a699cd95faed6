/*
 * Collects a flat XML document into rows of element-name-to-text maps and, once the document ends,
 * writes them to the local table chosen by the root element's name. Leaf elements supply fields,
 * and any element whose name contains "_row" past position 0 closes a row. For example,
 * <d_base_dish><d_base_dish_row><ch_dishno>01</ch_dishno></d_base_dish_row></d_base_dish> yields
 * one row {ch_dishno=01} written to pos_bt_dish. A root name without a mapping writes nothing.
 */
package net.norrara.bycy;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * xml解析用
 */
public class XmlTableHandler extends DefaultHandler {
	ArrayList rows ; //列表
	/**
	 * The row being filled; replaced by a fresh map each time a row closes.
	 */
	HashMap row ; //Hash表
	/**
	 * The first element seen, i.e. the document's root; it is set only once.
	 */
	String rootTag = "" ; 
	/**
	 * Name of the element opened last, so a closing tag with the same name is a leaf whose text is
	 * a field.
	 */
	String tagName = "" ;
	StringBuffer textBuffer = new StringBuffer() ;
	PosDatabase database ;
	String command ;
	
	//构造函数
	public XmlTableHandler(PosDatabase databaseParam , String commandParam) {
		super() ;
		database = databaseParam ;
		command = commandParam ;
		rows = new ArrayList() ;
		row = new HashMap() ;
	}
	
	//解析存储动作
	public void characters(char[] ch , int start , int length) {
		textBuffer.append(ch , start , length) ;
	}
	
	//根据根节点名确定本地表并写入全部行
	public void endDocument() {
		String tableName = "" ;
		if (rootTag.equals("d_table_fresh")) {
			tableName = "pos_u_table" ;
		}
		if (rootTag.equals("d_base_table")) {
			tableName = "pos_bt_table" ;
		}
		if (rootTag.equals("d_base_table_type")) {
			tableName = "pos_bt_table_type" ;
		}
		if (rootTag.equals("d_base_dish")) {
			tableName = "pos_bt_dish" ;
		}
		if (rootTag.equals("d_base_dish_series")) {
			tableName = "pos_bt_dish_series" ;
		}
		if (rootTag.equals("d_base_dish_type")) {
			tableName = "pos_bt_dish_type" ;
		}
		if (rootTag.equals("d_base_dish_suit")) {
			tableName = "pos_bt_dish_suit" ;
		}
		if (rootTag.equals("d_base_dish_suit_change")) {
			tableName = "pos_bt_dish_suit_change" ;
		}		
		if (rootTag.equals("d_base_print_memo")) {
			tableName = "pos_bt_print_memo" ;
		}
		if (rootTag.equals("d_base_print_type")) {
			tableName = "pos_bt_print_type" ;
		}
		if (rootTag.equals("d_u_orderdish")) {
			tableName = "pos_u_orderdish" ;
		}
		if (rootTag.equals("d_base_dish_unit")) {
			tableName = "pos_bt_dish_unit" ;
		}
		if (rootTag.equals("d_base_dish_barcode")) {
			tableName = "pos_bt_dish_barcode" ;
		}
		if (rootTag.equals("d_base_dish_spec")) {
			tableName = "pos_bt_dish_spec" ;
		}
		if (rootTag.equals("d_base_operator")) {
			tableName = "pos_sys_operator" ;
		}
		if (rootTag.equals("d_base_waiter")) {
			tableName = "pos_bt_waiter" ;
		}
		if (rootTag.equals("d_base_dish_present")) {
			tableName = "pos_bt_dish_present" ;
		}
		if (rootTag.equals("d_base_dish_special")) {
			tableName = "pos_bt_dish_special" ;
		}
		if (rootTag.equals("d_base_dish_favourable")) {
			tableName = "pos_bt_dish_favourable" ;
		}
		if (rootTag.equals("d_base_dish_imgupdate")) {
			tableName = "pos_bt_dish_img_update" ;
		}
		if (rootTag.equals("d_base_reason")) {
			tableName = "pos_bt_reason" ;
		}
		if (tableName.length() > 0) {
			database.replaceTable(tableName , command , rows) ;
		}
	}
	
	//保存字段值，行结束时加入列表
	public void endElement(String uri , String localName , String qName) {
		// This runs for every closing tag. Only a tag that closes the most recently opened one
		// holds a field's text; a row or root tag would store the whitespace after its last field.
		if (localName.equals(tagName)) {
			row.put(tagName , textBuffer.toString()) ;
		}
		// A row is only added on its closing tag, e.g. </d_base_dish_row>, after all its fields
		// have been put.
		if (localName.indexOf("_row") > 0) {
			rows.add(row) ;
			row = new HashMap() ;
		}
	}
	
	public void startDocument() {
		
	}
	
	//记录根节点和当前节点名
	public void startElement(String uri , String localName , String qName,Attributes attributes) {
		if (rootTag.length() == 0) {
			rootTag = localName ;
		}
		tagName = localName ;
		textBuffer.delete(0 , textBuffer.length()) ;
	}
	
}
