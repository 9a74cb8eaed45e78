/*
 * Answer to the apl request; it carries only the shared status and error message.
 */
package com.lorlenix.wygamesdk.bean.result.ResultSendApl;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

public class ResultSendAplBody extends ResultPublicBody {
}
