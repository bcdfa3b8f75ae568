/*
 * Empty class annotated as a JAXB XML root element, with no fields.
 */
package com.ai.bss.terminal.utils;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Rules {


}
