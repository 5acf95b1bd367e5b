// Stand-in for the Kingdee TMC framework: checks shared by the services that the pay bill calls.
package kd.tmc.fbp.service.inst.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

public class BizBill2PayBillWriteBackHelper {

    /** 线上交易的资金已由银企互联划转，付款申请单不能再走银企付款 */
    public static void checkPayTypeWhenOnline(PayBillWriteBackParam param, DynamicObject sourceBill) {
        if ("online".equals(sourceBill.getString("tradechannel")) && param.getPayBill().isBeBankPay()) {
            throw new KDBizException(String.format("单据%s为线上交易，资金已由银企互联划转，付款申请单不能走银企付款。",
                    sourceBill.getString("billno")));
        }
    }
}
