/*
 * Answer to the wx bind request; it carries only the shared status and error message.
 */
package com.lorlenix.wygamesdk.bean.result.ResultWxBind;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

public class ResultWxBindBody extends ResultPublicBody {
}
