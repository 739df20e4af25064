package com.alvonia.alipay_flutter

/**
 * payOrder's success message, as Gson reads it.
 */
class PayResultBean(val alipay_fund_trans_app_pay_response: PayResponse) {
    class PayResponse(val status: String)
}
