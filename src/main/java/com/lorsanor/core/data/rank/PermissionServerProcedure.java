package com.lorsanor.core.data.rank;

/**
 * A rank permission's servers being chosen step by step; nothing here starts one, so it holds
 * nothing yet.
 */
public class PermissionServerProcedure {
}
