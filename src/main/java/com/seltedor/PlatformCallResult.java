/*
 * Holds one tagged return value for a platform call. t tells whether s, d or neither holds the
 * value, and calltype carries one of the CallType constants; each constructor sets t to match the
 * value it stores.
 */
package com.seltedor;

public class PlatformCallResult {  
    //方法调用状态 0 失败  1 不需要返回值  2 需要返回值
    public static final int CallTypeFailed = 0;
	public static final int CallTypeNoCallback = 1;
	public static final int CallTypeHasCallback = 2;
	
    //任意类型返回值
    public static final int TypeNil = 0;
    public static final int TypeString = 1;
    public static final int TypeDouble = 2;
    
    public int t;
    public int calltype;
    public String s;
    public double d;

    public PlatformCallResult(int ct,double _d) {
        t = TypeDouble;
        calltype = ct;
        d = _d;
    }
    
    public PlatformCallResult(int ct,String _s) {
        t = TypeString;
        calltype = ct;
        s = _s;
        
    }
    
    public PlatformCallResult(int ct){
        t = TypeNil;
        calltype = ct;
    }
}
