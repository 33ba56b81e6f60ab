/*
 * Reader-writer lock that lets many readers share access while a writer holds it alone; a waiting
 * writer blocks new readers. Each waiting writer queues its own boolean[] monitor in order, so
 * each release wakes exactly one writer, while waiting readers are admitted together when a write
 * ends. Every readRequest must be paired with readDone, and every writeRequest with writeDone. An
 * interrupt does not end a wait; the interrupt flag is set again afterwards.
 */
package com.wm.g11n.util;

import java.util.LinkedList;

public class RWLock{
	private int m_Readers = 0;
	private int m_ReadersWaiting = 0;
	private boolean m_bWriting = false;
	private int m_ReaderGrants = 0;
	
	private final LinkedList m_WritersWaiting = new LinkedList();
	
	public synchronized void readRequest(){		
		if(m_bWriting || m_WritersWaiting.size() != 0){
			m_ReadersWaiting++;
			// writeDone has already counted these readers in m_Readers before it increments
			// m_ReaderGrants, so no increment happens here.
			final int nGrant = m_ReaderGrants;
			boolean bInterrupted = false;
			
			while(nGrant == m_ReaderGrants){
				try{
					this.wait();
				}
				catch (InterruptedException e){ bInterrupted = true; }
			}
			if(bInterrupted)
				Thread.currentThread().interrupt();
		}
		else{
			m_Readers++;
		}
	}
	
	public synchronized void readDone(){
		m_Readers--;
		if(m_Readers == 0)
			notifyWriters();
	}
	
	public void writeRequest(){
		final boolean[] writer = new boolean[1];
		synchronized (writer){
			boolean bGrantNow;
			synchronized (this){
				bGrantNow = (m_WritersWaiting.size() == 0 && m_Readers == 0 && m_bWriting == false);
				
				if(bGrantNow)
					m_bWriting = true;
				else
					m_WritersWaiting.addLast(writer);	
			}
			
			/*
			 * Wait only if the write lock was not granted right away.
			 */
			if(bGrantNow == false){
				boolean bInterrupted = false;
				while(writer[0] == false){
					try{
						writer.wait();
					}
					catch (InterruptedException e){ bInterrupted = true; }
				}
				if(bInterrupted)
					Thread.currentThread().interrupt();
			}
		}
	}
	
	public synchronized void writeDone(){
		m_bWriting = false;
		
		if(m_WritersWaiting.size() > 0)
			notifyWriters();
		else if(m_ReadersWaiting > 0){
			m_Readers += m_ReadersWaiting;
			m_ReadersWaiting = 0;
			m_ReaderGrants++;
			notifyAll();
		}
	}
	
	private void notifyWriters(){
		if(m_WritersWaiting.size() > 0){
			// m_bWriting is set before the writer wakes, so no reader or other writer can enter in
			// between.
			final boolean[] writer = (boolean[]) m_WritersWaiting.removeFirst();
			m_bWriting = true;
			
			synchronized (writer){
				writer[0] = true;
				writer.notify();
			}
		}
	}	
}
