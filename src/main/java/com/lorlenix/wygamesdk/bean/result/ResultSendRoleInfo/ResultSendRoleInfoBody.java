/*
 * Answer to the role report; it carries only the shared status and error message.
 */
package com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

public class ResultSendRoleInfoBody extends ResultPublicBody {
}
