/*
 * Builds the same script rule in two forms. createRuleEntity returns a RuleEntity object with a
 * fixed name and two input parameters: a data parameter bound to "#{device}" and a Java object
 * parameter naming a script executor class. createRuleEntityXml writes that structure as a dom4j
 * XML string, and only the XML form adds isCache="true". Both forms carry the caller's script
 * unchanged.
 */
package com.ai.bss.terminal.utils;

import com.ai.ipu.script.rule.entity.DataParam;
import com.ai.ipu.script.rule.entity.InputParam;
import com.ai.ipu.script.rule.entity.ObjectParam;
import com.ai.ipu.script.rule.entity.RuleEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** 具体功能:脚本引擎规则创建工具类 **/
public class ScriptRuleEngineUtil {

    public static RuleEntity createRuleEntity(String scriptContent) throws Exception{

        RuleEntity rule = new RuleEntity();
        rule.setName("ruleExample");
        List<InputParam> inputParams = new ArrayList<>();

        DataParam dataParam = new DataParam();
        dataParam.setName("deviceData");
        // The value is stored as the literal text "#{device}"; nothing here resolves it.
        dataParam.setValue("#{device}");
        inputParams.add(dataParam);

        ObjectParam objectParam = new ObjectParam();
        objectParam.setName("scriptRule");
        objectParam.setType("java");
        objectParam.setClazz("com.ai.ipu.dmp.parse.scriptrule.ExecuteScript");
        inputParams.add(objectParam);

        rule.setInputParams(inputParams);

        rule.setScript(scriptContent);

        return rule;
    }

    public static String createRuleEntityXml(String scriptContent) {
        Document document = DocumentHelper.createDocument();

        Element rules = document.addElement("rules");
        Element rule = rules.addElement("rule");
        rule.addAttribute("name","ruleExample");
        Element input = rule.addElement("input");
        Element param1 = input.addElement("param");
        param1.addAttribute("name","deviceData");
        param1.addAttribute("value","#{device}");
        Element param2 = input.addElement("param");
        param2.addAttribute("name","scriptRule");
        param2.addAttribute("type","java");
        param2.addAttribute("class","com.ai.ipu.dmp.parse.scriptrule.ExecuteScript");
        // Only the XML form sets this attribute; the RuleEntity built above has no counterpart.
        param2.addAttribute("isCache","true");
        Element script = rule.addElement("script");
        // Each "]]>" in the script would otherwise end the CDATA section early. Splitting it
        // across two sections keeps the text intact: "a]]>b" is written as a]]]]><![CDATA[>b,
        // which reads back as a]]>b.
        script.addCDATA(StringUtils.replace(scriptContent, "]]>", "]]]]><![CDATA[>"));

        return document.asXML();
    }
}
