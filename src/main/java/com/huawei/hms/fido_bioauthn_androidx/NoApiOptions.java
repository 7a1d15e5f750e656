/*
 * Empty ApiOptions type, used as BioAuthnApi's option type and as its shared NO_OPTIONS value.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import com.huawei.hms.api.Api;

public final class NoApiOptions implements Api.ApiOptions.HasOptions {
}
