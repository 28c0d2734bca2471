package com.lorsanor.core.data.grant;

/**
 * A grant being given step by step; nothing here starts one, so it holds nothing yet.
 */
public class GrantProcedure {
}
