package com.obvelor.lisa.web20.types;

/**
 * Plain settings holder for one assertion; the Type string decides which other fields matter.
 */
public class EventAssertion implements IEventAssertion {
	
	/**
	 * True by default, so a new assertion joins an OR'd list.
	 */
	private boolean OR = true;
	private String Name = "";
	private String Type = "Basic Assertion";
	private String Action = "Continue to next Event";
	private String LeftOp = "";
	private String RightOp = "";
	private String Operator = "Equals";
	private boolean ValidateErrors = false;
	private boolean ValidateWarnings = false;
	private boolean ValidateElements = false;
	
	
	/**
	 * Returns whether this assertion is one in a list of OR'd assertions.
	 * @return boolean
	 */
	public boolean isOR() {
		return OR;
	}
	public void setOR(boolean or) {
		OR = or;
	}
	
	
	/**
	 * If this is not a basic assertion then the name can be used to
	 * hold the title by which the extension assertion is identified.
	 * @return String
	 */
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	
	
	/**
	 * Specifies the type of assertion, such as "Basic Assertion",
	 * "Branching Assertion" or "Validation Assertion".
	 * @return String
	 */
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	
	
	/**
	 * If this is a branching type assertion then this corresponds to the
	 * action to be executed, e.g. "Continue to next Event".
	 * @return String
	 */
	public String getAction() {
		return Action;
	}
	public void setAction(String action) {
		Action = action;
	}
	
	
	/**
	 * If this is a basic assertion then this is the left operand of the comparison.
	 * @return String
	 */
	public String getLeftOp() {
		return LeftOp;
	}
	public void setLeftOp(String leftOp) {
		LeftOp = leftOp;
	}
	
	
	/**
	 * If this is a basic assertion then this is the right operand of the comparison.
	 * @return String
	 */
	public String getRightOp() {
		return RightOp;
	}
	public void setRightOp(String rightOp) {
		RightOp = rightOp;
	}
	
	
	/**
	 * If this is a basic assertion then this corresponds to how we should
	 * compare LeftOp to RightOp.
	 * @return String
	 */
	public String getOperator() {
		return Operator;
	}
	public void setOperator(String operator) {
		Operator = operator;
	}
	
	
	/**
	 * If this is a validation assertion then this corresponds to the
	 * state of the checkbox for "Validate Errors".
	 * @return boolean
	 */
	public boolean isValidateErrors() {
		return ValidateErrors;
	}
	public void setValidateErrors(boolean validateErrors) {
		ValidateErrors = validateErrors;
	}
	
	
	/**
	 * If this is a validation assertion then this corresponds to the
	 * state of the checkbox for "Validate Warnings".
	 * @return boolean
	 */
	public boolean isValidateWarnings() {
		return ValidateWarnings;
	}
	public void setValidateWarnings(boolean validateWarnings) {
		ValidateWarnings = validateWarnings;
	}
	
	
	/**
	 * If this is a validation assertion then this corresponds to the
	 * state of the checkbox for "Validate Elements".
	 * @return boolean
	 */
	public boolean isValidateElements() {
		return ValidateElements;
	}
	public void setValidateElements(boolean validateElements) {
		ValidateElements = validateElements;
	}
	
	
	/**
	 * Returns whether the operator is the ValidateReferences extension.
	 * @return boolean
	 */
	public boolean isValidateReferences() {
		// True for any operator that begins with "Extension:" and contains "ValidateReferences".
		return (Operator != null && Operator.startsWith("Extension:") && Operator.indexOf("ValidateReferences") != -1);
	}
	/**
	 * Passing false leaves the operator as it is, so this can set the flag but never clear it.
	 */
	public void setValidateReferences(boolean validateReferences) {
		if( validateReferences ) {
			Operator = "Extension:ValidateReferences";
		}
	}

	
	/**
	 * Displays the contents of the assertion considering what kind of assertion this is.
	 * @return String
	 */
	public String toString() {
		// Branching assertions print the same operands as basic ones; an unknown type prints only
		// its name.
		StringBuffer sb = new StringBuffer(getType());
		if( "Basic Assertion".equals(getType()) ) {
			sb.append(": ").append(getLeftOp()).append(" ").append(getOperator()).append(" ").append(getRightOp());
		} else if( "Branching Assertion".equals(getType()) ) {
			sb.append(": ").append(getLeftOp()).append(" ").append(getOperator()).append(" ").append(getRightOp());
		} else if( "Validation Assertion".equals(getType()) ) {
			sb.append(": E: ").append(isValidateErrors())
			  .append(" W: ").append(isValidateWarnings())
			  .append(" L: ").append(isValidateElements());
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns a separate copy of this assertion.
	 */
	public Object clone() {
		// Returns a new instance, so changes to the clone leave the original as it is.
		EventAssertion copy = new EventAssertion();
		copy.OR = OR;
		copy.Name = Name;
		copy.Type = Type;
		copy.Action = Action;
		copy.LeftOp = LeftOp;
		copy.RightOp = RightOp;
		copy.Operator = Operator;
		copy.ValidateErrors = ValidateErrors;
		copy.ValidateWarnings = ValidateWarnings;
		copy.ValidateElements = ValidateElements;
		return copy;
	}
}
