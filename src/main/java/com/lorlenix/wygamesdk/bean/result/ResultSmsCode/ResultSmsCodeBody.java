/*
 * Answer to an SMS code request; it carries only the shared status and error message.
 */
package com.lorlenix.wygamesdk.bean.result.ResultSmsCode;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

public class ResultSmsCodeBody extends ResultPublicBody {
}
