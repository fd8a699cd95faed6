/*
 * Sends a batch of "#%"-separated command strings to the server over one socket as a background
 * task, then turns the replies into local data and screen updates. Each request is GB2312 text,
 * deflated and carried as ISO-8859-1 characters. Each reply is read up to a "TESTNET" marker,
 * inflated and split into a status character and a payload. Successful replies go to
 * handleCommand, which parses XML into tables, sets flags or appends image requests to the shared
 * commands list so the same loop sends them. Failed replies go to applyCommand and collect in
 * resultMessage. finishSync then reads those flags and messages on the UI thread.
 */
package net.norrara.bycy;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.norrara.bycyMain.StartActivity;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DataSyncTask extends AsyncTask {
	StartActivity activity = null ;
	PosDatabase database = null ;
	int connectTimeout = 3000 ; //“3秒”的连接超时
	int readTimeout = 9000 ; //“9秒”读取超时
	int slowTimeout = 1000 * 60 ; //“1分钟”很耗时的操作的读取超时
	int quiet = 0 ;
	int totalCount = 0 ; //总任务数
	int loginFlag = 0 , ktFlag = 0 , menuFlag = 0 , tableFlag = 0 , alertFlag = 0 , forceBaseFlag = 0 ;
	int connected = 0 ; //网络是否已连接
	String imageMessage = "" , key = "" , command = "" , resultMessage = "" ;
	/**
	 * Read again by the send loop on every pass, so entries that handleCommand appends mid-batch
	 * are sent on the same connection; finishSync reports its final size.
	 */
	ArrayList commands = new ArrayList(0) ;
	
	/**
	 * A nonzero quietParam makes showProgress advance the bar instead of replacing the dialog
	 * text.
	 */
	public DataSyncTask(StartActivity activityParam , PosDatabase databaseParam , int totalCountParam , int quietParam) {
		activity = activityParam ;
		database = databaseParam ;
		totalCount = totalCountParam ;
		quiet = quietParam ;
	}
	
	//解压数据
	public static byte[] decompress(byte[] data) {
		byte[] output = new byte[0] ;
		Inflater infl = new Inflater() ;
		infl.reset() ;
		infl.setInput(data) ;
		ByteArrayOutputStream bao = new ByteArrayOutputStream(data.length) ;
		byte[] tmp = new byte[1024] ;
		try {
			while (!infl.finished()){
				int i = infl.inflate(tmp) ;
				// A stream cut short needs more input than there is: it is not zlib data either.
				if (i == 0 && infl.needsInput()) {
					throw new DataFormatException("truncated") ;
				}
				bao.write(tmp , 0 , i) ;
			}
			output = bao.toByteArray() ;
		} catch (Exception e) {
			output = data ;
			e.printStackTrace();
		} finally {
			try {
				bao.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Frees the inflater's native memory on both the success and the fallback path.
		infl.end() ;
		return output ;
	}
	
	//压缩数据
	public static byte[] compress(byte[] data) {
		byte[] output = new byte[0] ;
		Deflater compresser = new Deflater() ;
		compresser.reset() ;
		compresser.setInput(data) ;
		// Without finish() the deflater would keep waiting for more input and finished() would
		// never turn true, so the loop would not end.
		compresser.finish() ;
		ByteArrayOutputStream bao = new ByteArrayOutputStream(data.length) ;
		byte[] tmp = new byte[1024] ;
		try {
			while (!compresser.finished()) {
				int i = compresser.deflate(tmp) ;
				bao.write(tmp , 0 , i) ;
			}
			output = bao.toByteArray();
		} catch (Exception e) {
			output = data ;
			e.printStackTrace();
		} finally {
				try {
					bao.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		compresser.end();
		return output ;
	}
	
	//发送网络
	protected Void sendCommands(String[]... params) {
		StringBuffer comBuffer = new StringBuffer(10240) ; //创建指定长度的字符串缓冲区
		char[] cbuffer = new char[10240] ; //数据从套接字到缓冲区
		int i , readLen ;
		
		for (int k = 0 ; k < params[0].length ; k++) {
			commands.add(params[0][k]) ;
		}
		resultMessage = "" ;
		try {
			String allcommand = (String) commands.get(0) ;
			key = StartActivity.substringBefore(allcommand , "#%") ;
			command = StartActivity.substringAfter(allcommand , "#%") ;
			command = StartActivity.substringBefore(command , "#%") ;
			//Socket连接
			InetAddress serverAddress = InetAddress.getByName(database.socketIp) ;
			//创建Socket套接字
			Socket s = new Socket() ;
			//连接到服务器上的指定端口
			s.connect(new InetSocketAddress(serverAddress , Integer.parseInt(database.socketPort)) , connectTimeout) ; //connectTimeout时间内将连接
            s.setSoTimeout(readTimeout) ; //readTimeout时间内输入数据可用
			connected = 1 ;
			//创建打印输出流
			PrintStream out = new PrintStream(s.getOutputStream() , true , "iso-8859-1") ;
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream() , "iso-8859-1")) ;
			
            // commands.size() is checked on every pass, so DISHIMG entries added by handleCommand
            // are processed here, and totalCount follows the growing size for the progress bar.
            for (int j = 0 ; j < commands.size() ; j++) {            
            	publishProgress(new String[] {"    正在发送数据......"}) ;
            	//取出全部任务数
            	totalCount = commands.size() ;
            	String sendStr = StartActivity.substringAfter((String) commands.get(j) , "#%") ;
            	command = StartActivity.substringBefore(sendStr , "#%") ;
            	// The key part is dropped and database.macAddress is sent in its place.
            	sendStr = database.macAddress + "#%" + sendStr ;
            	// These four commands get the one-minute read timeout; every other command sets
            	// the normal one back, because the socket keeps whatever timeout was set last.
            	if (command.equals("MENU") || command.equals("DISHIMG") || command.equals("JZ") || command.equals("CUSTJZ")) {
            		s.setSoTimeout(slowTimeout) ;
            	} else {
            		s.setSoTimeout(readTimeout) ;
            	}
            	//压缩后传送
            	out.println(new String(compress(sendStr.getBytes("GB2312")) , "iso-8859-1")) ;
        		comBuffer.delete(0 , comBuffer.length()) ;
        		if (quiet == 0) {
        			publishProgress(new String[] {"    正在接收数据......"}) ;
        		}
    			// Reading stops at end of stream or once "TESTNET" appears past index 0; a read
    			// timeout throws and ends the whole batch in the catch block.
    			while ((readLen = in.read(cbuffer , 0 , 10240)) > 0) {
    				comBuffer.append(new String(cbuffer , 0 , readLen)) ;
    				if (comBuffer.indexOf("TESTNET") > 0) {
    					break ;
    				}
    			}
    			if (quiet == 0) {
        			publishProgress(new String[] {"    正在解压数据......"}) ;
        		}
    			// An empty reply is replaced with a status "0" text, so the substring(0, 1) and
    			// substring(2) calls below still find a status and a payload.
    			if (comBuffer.length() == 0) {
    				comBuffer.delete(0 , comBuffer.length()) ;
    				comBuffer.append("0 没有接收到数据") ;
    			} else {
    				// Image replies are not inflated: after "1" and one separator the payload is
    				// dish number, update time and raw image bytes, recovered byte for byte
    				// through ISO-8859-1. The continue skips the status, result and FORCEBASEDATA
    				// handling below.
    				if (command.equals("DISHIMG")) {
    					if (comBuffer.substring(0 , 1).equals("1")) {
        					String tmpCmd = comBuffer.substring(2) ;
        					String ch_dishno = StartActivity.substringBefore(tmpCmd, "#%") ;
        					tmpCmd = StartActivity.substringAfter(tmpCmd , "#%") ;
        					String updateTime = StartActivity.substringBefore(tmpCmd, "#%") ;
        					tmpCmd= StartActivity.substringAfter(tmpCmd , "#%") ;
        					tmpCmd = StartActivity.substringBefore(tmpCmd, "\r\nTESTNET") ;
        					if (ch_dishno.length() > 0) {
        						byte[] img = tmpCmd.getBytes("iso-8859-1") ;
        						database.saveDishImage(ch_dishno, updateTime, img) ;	
        					}
    					}
    					//图片数据不做结果处理，直接处理下一个任务
    					continue ;
					} else {
	    				// decompress falls back to the raw bytes, so an uncompressed reply still
	    				// decodes here; the text from the first "\r\nTESTNET" onward is then cut
	    				// off.
	    				byte[] unpacked = decompress(comBuffer.toString().getBytes("iso-8859-1")) ;
	    				comBuffer.delete(0 , comBuffer.length()) ;
	    				comBuffer.append(new String(unpacked , "GB2312")) ;
	    				i = comBuffer.indexOf("\r\nTESTNET") ; //在comBuffer字符串中查找"\r\nTESTNET"第一次出现的位置
	    				if (i > 0) {
	    					comBuffer.delete(i , comBuffer.length()) ;
	    				}
					}
    			}
    			//取错误标记
    			String errorCode = comBuffer.substring(0 , 1) ;
    			String result = "" ;
    			// For order commands a successful payload starts with guest count and unused
    			// amount, e.g. "1 4#%12.5#%<rows>" gives guestCount 4, unusedAmount 12.5 and
    			// result "<rows>"; on failure both are reset to zero.
    			if ((command.equals("FRESHDISH")) || (command.equals("MYDISH")) || (command.equals("CUSTKT")) || (command.equals("CUSTDISH")) || (command.equals("ADDDISH"))) {
    				if (errorCode.equals("1")) {
    					result = comBuffer.substring(2) ;
    					database.guestCount = Integer.parseInt(StartActivity.substringBefore(result, "#%"));
    					result = StartActivity.substringAfter(comBuffer.substring(2), "#%");
    					database.unusedAmount = database.parseDoubleOrDefault(StartActivity.substringBefore(result, "#%")) ;
    					result = StartActivity.substringAfter(result, "#%");
    				} else {
    					result = comBuffer.substring(2);
    					database.guestCount = 0;
    					database.unusedAmount = 0.0D;
    				}
    			} else {
    				result = comBuffer.substring(2);
    			}
    			if (errorCode.equals("1")) {
    				if (quiet == 0) {
    	        		publishProgress(new String[] {"    正在处理数据......"}) ;
    	        	}
    				if (!command.equals("DISHIMG")) {
    					this.handleCommand(command , result) ;
    				}
    			}else{
    				// A failure text is added only when applyCommand does not ask for base data,
    				// and only if resultMessage does not already contain it, joined with "\r\n".
    				if (this.applyCommand(command , result) == 0) {	
    					if (resultMessage.length() == 0) {
    						resultMessage = result ;
    					} else if (resultMessage.indexOf(result) < 0) {
    						resultMessage = resultMessage + "\r\n" + result ;
    					}
    				}
    			}
    			// After FORCEBASEDATA the remaining commands are not sent; finishSync then queues
    			// a base data sync instead.
    			if (forceBaseFlag == 1) {
    				break ;
    			}
            }
            out.close() ;
   		 	in.close() ;
   		 	s.close() ;
		} catch (Exception e)  {
            // connected stays 0 when connect itself failed, which finishSync uses to decide
            // whether retryConnect is called. The exception text is mapped to one of four user
            // messages.
            String error = e.getMessage() ;
            if (error != null ) {
            	if (error.indexOf("Connection refused") >= 0) {
            		resultMessage = "连接远程服务器被拒绝" ;
            	} else if (error.indexOf("failed to connect to") >= 0 || error.indexOf("Connect timed out") >= 0) {
            		resultMessage = "连接远程服务器超时" ;
            	} else {
            		resultMessage = "数据传输数据错误" ;
            	}
            } else {
            	resultMessage = "通讯错误，没有返回错误信息" ;
            }
            // The failure handling also runs for the command in progress, so a MYDISH failure here
            // clears the cached order rows.
            applyCommand(command,"通讯错误") ;
        }
		return null ;
	}
	
	//解析XML xml解析工具
	public void parseXml(String xml , String command) {
		try{
			//使用 SAXParser 来处理 XML 文档（SAX 即 Simple API for XML）
			//接口类 SAXParserFactory 定义可让应用程序配置从工厂获得的 SAX 解析器
			SAXParserFactory spf = SAXParserFactory.newInstance() ;
			spf.setNamespaceAware(true) ;
			//创建一个 SAXParser 的实例
			SAXParser parser = spf.newSAXParser() ;
			//获取文件的xmlReader
			XMLReader xmlReader = parser.getXMLReader() ;
			//不处理外部实体
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities" , false) ;
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities" , false) ;
			} catch (SAXException e) {
				//解析器不支持这些设置
			}
			XmlTableHandler handler = new XmlTableHandler(database , command) ;
			xmlReader.setContentHandler(handler) ;
			StringReader sr = new StringReader(xml) ;
			xmlReader.parse(new InputSource(sr)) ;			
		}catch(Exception e){
			e.printStackTrace() ;
		}
	}
	
	//完成同步
	protected void finishSync(Void result) {
		super.onPostExecute(result) ;
		TextView loginBtn ;
		TextView main_txt_oppname ;
		//登陆处理
		if (loginFlag == 1) {
			loginBtn = (TextView) activity.findViewById(R.id.cust_btn_login) ;
			main_txt_oppname = (TextView) activity.findViewById(R.id.main_txt_oppname) ;
			if (database.userName.length() > 0) {
				loginBtn.setText(database.userName) ;
				main_txt_oppname.setText("操作员：" + database.userCode + "(" + database.userName + ")") ;
				database.saveSettings() ;
			} else {
				main_txt_oppname.setText("登录后才能通讯") ;
			}
		}
		//格局和菜单处理
		if (menuFlag == 1) {
			// After KT, model 2 switches to page 61; otherwise the table grids are reloaded only
			// when screen 62 is showing.
			if (ktFlag == 1) {
				if (database.model == 2) {
					activity.showPage(61) ;
				}
			} else if (activity.screenState == 62) {
				database.loadTables(activity , activity.tableGrid , "") ;
				database.loadTableTypes(activity , activity.tableTypeGrid) ;
			}
		}
		//台位号和点菜缓存
		if (tableFlag == 1) {
			database.refreshOrderList(activity , activity.dishList) ;
			//人数处理
			if (database.model == 3) {
				((TextView) activity.findViewById(R.id.cust_txt_person)).setText(String.valueOf(database.guestCount)) ;
			}
			if (database.model == 1) {
				((TextView) activity.findViewById(R.id.num_txt_person)).setText("人数：" + String.valueOf(database.guestCount)) ;
			}
		}
		//弹出框处理
		if (alertFlag == 1) {
			// The progress dialog is closed before the settlement text is shown as the title of a
			// dialog that cannot be cancelled.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss() ;
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity) ;
			dialog.setCancelable(false) ;
			activity.setDialogIcon(dialog) ;
			dialog.setTitle(resultMessage) ;
			dialog.setPositiveButton("确定" , new DialogClickListener(this)) ;
			database.showDialog(dialog) ;
		} else if (forceBaseFlag == 1){
			activity.syncHelper.queueBaseDataSync();
		}else if (connected == 1 || activity.syncHelper.retryConnect(key) != 1){
			if (resultMessage.length() == 0) {
				activity.syncHelper.onSyncResult(key, command, commands.size());
			}
			//展示信息
			if (imageMessage.length() > 0) {
				activity.showMessage(imageMessage) ;
			}
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss() ;
			}
			activity.showMessage(resultMessage);
			resultMessage = null ;
		}
	}
	
	//展示进度progress 
	protected void showProgress(String... progress) {
		super.onProgressUpdate(progress);
		activity.progressDialog.setMax(totalCount) ;
		if (quiet == 0) {
			activity.progressDialog.setMessage(progress[0] + "                             ");
		}else{
			//进度增量变化
			activity.progressDialog.incrementProgressBy(1) ;
		}
	}
	
	//处理通讯
	public void handleCommand(String command , String result) {
		if (command.equals("DL")) {
			database.userName = result ;
			loginFlag = 1 ;
		} else {
			// The test is "> 0" because a payload starting "<?xml" has "?" at index 1, not 0.
			if (result.indexOf("?xml") > 0) {
				parseXml(result , command) ;
			}
			if (command.equals("IMGUPDATE")) {
				// When images are kept as files, no download is queued and only a notice is shown.
				if (database.fileMenuImage) {
					imageMessage = "已启用文件图片，目录" + database.imageDir + "/MenuImage" ;
				} else {
					// One DISHIMG command is queued for each dish whose listed update time has no
					// matching stored image; the early return skips nothing more, as the remaining
					// branches are alternatives.
					Cursor c = database.rawQuery("select ch_dishno from pos_bt_dish_img_update where updatetime > '2001-01-01 01:01:01' and not exists(select ch_dishno from pos_bt_dish_img where pos_bt_dish_img.ch_dishno = pos_bt_dish_img_update.ch_dishno and pos_bt_dish_img.updatetime = pos_bt_dish_img_update.updatetime) order by ch_dishno") ;
					if (c.getCount() > 0) {
						while (c.moveToNext()) {
							commands.add("-2#%DISHIMG#%#%" + c.getString(0)) ;
						}
						c.close();
						return ;
					}
					c.close();
				}
			} else if (command.equals("JZ") || command.equals("CUSTJZ")) {
				resultMessage = result ;
				alertFlag = 1 ;
			} else if (command.equals("IMGUPDATEALL")) {
				if (database.fileMenuImage) {
					imageMessage = "已启用文件图片，目录" + database.imageDir + "/MenuImage" ;
				} else {
					// Unlike IMGUPDATE, every dish listed for image update is fetched again,
					// whatever is stored.
					Cursor c = database.rawQuery("select ch_dishno from pos_bt_dish_img_update order by ch_dishno") ;
					if (c.getCount() > 0) {
						while (c.moveToNext()) {
							commands.add("-2#%DISHIMG#%#%" + c.getString(0)) ;
						}
						c.close();
						return ;
					}
					c.close();
				}
			} else if (command.equals("COMPANYNAME")) {
				database.companyName = result ;
				database.saveSettings() ;
			} else if (command.equals("NUMCHANGE") || command.equals("CUSTNUMCHANGE") || command.equals("ADDDISH") || command.equals("FRESHDISH") || command.equals("DELDISH") || command.equals("CALL") || command.equals("PRESENTDISH") || command.equals("FAVDISH") || command.equals("CUSTDISH") || command.equals("MYDISH") || command.equals("CUSTKT") || command.equals("CUSTFAVDISH") || command.equals("CUSTDELDISH") || command.equals("CUSTPRESENTDISH")) {
				tableFlag = 1 ;
			} else {
				// Any command not named above, KT included, counts as a layout or menu reload.
				menuFlag = 1 ;
				if (command.equals("KT")) {
					ktFlag = 1 ;
				}
			}
		}
	}
	
	//处理失败返回，返回1表示需要强制更新基础数据
	public int applyCommand(String command , String result){
		int forceBase = 0 ;
		if (command.equals("MYDISH")) {
			database.guestCount = 0 ;
			database.execute("delete from pos_u_orderdish where ch_billno is not null") ;
			tableFlag = 1 ;
		}
		if (result.equals("FORCEBASEDATA")) {
			forceBaseFlag = 1 ;
			forceBase = 1 ;
		}
		return forceBase ;
	}

	/**
	 * The varargs array must have runtime type String[][], e.g. execute(new String[][] {cmds}); a
	 * plain String[] would make this cast fail.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		//复写基类方法，负责异步任务
		return sendCommands((String[][]) params) ; 
	}
	
	/**
	 * Hands the background result to finishSync on the UI thread.
	 */
	@Override
	protected void onPostExecute(Object result) {
		finishSync((Void) result) ;
	}
	
	@Override
	protected void onPreExecute() {
		//任务被执行之前被调用在UI线程执行
		super.onPreExecute();
	}
	
	/**
	 * publishProgress is always given a String[], which becomes the varargs array itself, so this
	 * cast holds.
	 */
	@Override
	protected void onProgressUpdate(Object... progress) {
		//调用publishProgress后，这个方法将被触发在UI主线程执行
		showProgress((String[])progress) ;
	}

}
