package com.lanvenix.midetec.preference;

public abstract class RunnableHelper {
	
	public void execute() {
		beforeRun();
		new Thread(){
			public void run() {
				toDo();
			};
		}.start();
		loadToDo();
	};
	
	/**
	 * 在耗时操作执行前,需要做的操作
	 */
	protected void beforeRun(){};
	/**
	 * 耗时操作
	 */
	public abstract void toDo();
	
	/**
	 * 需要在UI线程执行的操作
	 */
	protected void loadToDo(){};

	/**
	 * 休眠线程
	 */
	public static void sleppThread(long millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
