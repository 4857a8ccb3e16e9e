/*
 * Describes one action entry, built from a string map by create and looked up by key with find.
 * The six plain string fields are parceled and serialized. formulaValue is transient, so Gson
 * skips it and the parcel wrapper does not write it; it starts as "" on each new instance, and
 * initFormularValue puts that same "" back, which makes isNeedExpression true again.
 */
package dd.solverio.common.watchface.watchdata;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

@Parcel
public class Function {
    String action;
    String className;
    String packageName;
    String changeCustom;
    String key;
    String formula;
    transient String formulaValue = "";

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getChangeCustom() {
        return changeCustom;
    }

    public String getAction() {
        return action;
    }

    public void setFormualValue(String formulaValue) {
        this.formulaValue = formulaValue;
    }

    public void initFormularValue() {
        // Assigns the "" literal, the same one the field starts with, which is what
        // isNeedExpression checks for.
        formulaValue = "";
    }

    public boolean isNeedExpression() {
        return formulaValue == ""; // need expression only when formulaValue isn't set
    }

    public String getFormulaValue() {
        return formulaValue;
    }

    public static Function create(HashMap<String, String> data) {
        Function function = new Function();
        // Map keys differ from field names: "function" fills key and "path" fills changeCustom;
        // any missing entry leaves its field null.
        function.key = data.get("function");
        function.changeCustom = data.get("path");
        function.className = data.get("class_name");
        function.packageName = data.get("package_name");
        function.action = data.get("action");
        function.formula = data.get("formula");
        return function;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * The first function whose key equals the name wins; null when none does.
     */
    public static Function find(ArrayList<Function> functions, String name) {
        for (Function function : functions) {
            // StringUtils.equals is null-safe, so a null name matches the first Function whose key
            // is null.
            if (StringUtils.equals(function.key, name))
                return function;
        }
        return null;
    }
}
