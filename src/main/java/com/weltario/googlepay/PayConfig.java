/*
 * Static holder for the parameters of the current payment, written by NutsGameSDK and read by
 * NutsGooglePayHelp. It holds one payment at a time, so each startNutsPay or CheckPay call
 * overwrites what an earlier one set.
 */
package com.weltario.googlepay;

/**
 * 记录支付的静态变量
 */
public class PayConfig
{

    private static String orderid;
    private static String serviceId;
    /**
     * Product ID used for the inventory lookup and the purchase flow; CheckPay also stores saved
     * IDs here.
     */
    private static String referenceId;
    private static String gameExt;
    /**
     * Stays 0 unless setPrice is called.
     */
    private static int price;

    public static String getOrderid() {
        return orderid;
    }

    public static void setOrderid(String orderid) {
        PayConfig.orderid = orderid;
    }

    public static String getServiceId() {
        return serviceId;
    }

    public static void setServiceId(String serviceId) {
        PayConfig.serviceId = serviceId;
    }

    public static String getReferenceId() {
        return referenceId;
    }

    public static void setReferenceId(String referenceId) {
        PayConfig.referenceId = referenceId;
    }

    public static String getGameExt() {
        return gameExt;
    }

    public static void setGameExt(String gameExt) {
        PayConfig.gameExt = gameExt;
    }

    public static int getPrice() {
        return price;
    }

    public static void setPrice(int price) {
        PayConfig.price = price;
    }
}
