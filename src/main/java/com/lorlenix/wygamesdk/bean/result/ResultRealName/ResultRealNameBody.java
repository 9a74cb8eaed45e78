/*
 * Answer to a real-name check; it carries only the shared status and error message.
 */
package com.lorlenix.wygamesdk.bean.result.ResultRealName;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

public class ResultRealNameBody extends ResultPublicBody {
}
