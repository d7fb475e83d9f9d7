/*
 * Keeps id-to-receipt pairs in memory for about 90 seconds. The shared instance stores each pair
 * as its own timestamped MsgStore in a static concurrent map, and a background thread started at
 * class load evicts stale entries.
 */
package com.test.general.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MsgStore {
	private static ConcurrentHashMap<String,MsgStore>billqueue= new ConcurrentHashMap<String,MsgStore>();
	/**
	 * Must be set before the static block below, which uses it to start the cleaner thread.
	 */
	private static MsgStore bill=new MsgStore();
	private String id="",receipt="";
	private long inT=0;
	static Logger logger = Logger.getLogger(MsgStore.class);
	// a single cleaner thread, owned by the shared instance
	static
	{bill.new BackRunner();}
	private MsgStore()
	{}
	public static MsgStore getInstance(){return bill;}
	
	public void add(String id,String receipt){
		MsgStore m=new MsgStore();
		m.setId(id);
		m.setReceipt(receipt);
		m.setInT(System.currentTimeMillis());
		// Putting an id that is already stored replaces its entry and resets its age to zero.
		billqueue.put(id,m);
	}
	
	public String get(String id){
		// An unknown id yields the empty string, not null.
		String rec="";
		try{
			MsgStore ms=billqueue.get(id);
			if (ms!=null)
			{rec=ms.getReceipt();}
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
		return rec;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getInT() {
		return inT;
	}

	public void setInT(long inT) {
		this.inT = inT;
	}

	public String getReceipt() {
		return receipt;
	}


	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	
	public  class BackRunner extends Thread {
		public BackRunner(){
         start();
		}
		
		@Override
		public void run() {
			// Each pass sleeps 10 seconds at its end, so an entry is removed between 90 and about
			// 100 seconds after it was added.
			while(true){
					clean();
		
			}
		}
		
		// drops entries older than traxGarbageTme milliseconds, then pauses
		public  void clean() {
			long curTme=0;
			long msgTme=0;
			long lag=0;
			long traxGarbageTme=90000;
				try{
					String ti="90000";
                   try{
                      traxGarbageTme=Long.parseLong(ti);
                   }catch(Exception eee){
                      eee.printStackTrace(System.out);
                      traxGarbageTme=90000;
                   }			
					
					Iterator<Map.Entry<String,MsgStore>> it = billqueue.entrySet().iterator();
					
					while (it.hasNext()) {
						Map.Entry<String,MsgStore> entry = it.next();
						String key = entry.getKey();
						MsgStore msg=entry.getValue();
						curTme=System.currentTimeMillis();
						msgTme=msg.getInT();
						lag=(curTme-msgTme);
						if (lag>traxGarbageTme){
					  logger.info("->Removing ["+key+"] From Duplicate Check Queue");
						 // The two-argument remove deletes only if the key still maps to this same
						 // object, so an entry re-added during the scan is kept.
						 billqueue.remove(key, msg);
						}
					}
					
				Thread.sleep(10000l);		
				}catch(Exception e){
					e.printStackTrace(System.out);
				}
				

			
		}
		
	}
	
}
