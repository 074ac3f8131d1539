package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.internal.KeyValueContainer;

/**
 * Key-value container holding click information.
 */
public class ClickInfo extends KeyValueContainer{

}
