/*
 * Builds evaluable instances that do floating-point arithmetic on two operands, with the operation
 * chosen by a named operator. instantiate merges the node with defaults that set both Operand1 and
 * Operand2 to "0", creates the instance and calls init before returning it. On compute, the
 * instance converts both operands to double and then reads the operator name. Each property is
 * fetched once and then re-evaluated against the engine's current scope on every call.
 */
package led.math;

import java.util.ArrayList;
import java.util.List;

import led.core.BaseInstance;
import led.core.ErrorLog;
import led.core.Evaluable;
import led.core.FunctionInstance;
import led.core.Instance;
import led.core.ObjectType;
import led.core.Scope;
import led.core.Value;
import led.model.Children;
import led.parser.ParseException;

public class DoubleOperation extends ObjectType {
	/**
	 * Parsed once per type in the constructor. If parsing fails it stays null, because the
	 * exception is only reported.
	 */
	private Value defaults;

	public DoubleOperation() {
		try {
			defaults = Value.PARSER.parse("<Defaults Operand1=\"0\" Operand2=\"0\"/>");
		} catch (ParseException e) {
			ErrorLog.getInstance().report(e);
		}
	}

	@Override
	public Instance instantiate(Value node, Instance parent) {
		Value composed = node.merge(defaults);
		BaseInstance objInstance = new DoubleOperationInstance(this, composed, parent);
		objInstance.init();
		return objInstance;
	}

	public static class DoubleOperationInstance extends FunctionInstance implements Evaluable {

		/**
		 * Raw property objects are cached on first access, but they are evaluated again on each
		 * getter call, so expressions follow the current scope.
		 */
		private Object operator;
		private Object operand1;
		private Object operand2;

		public DoubleOperationInstance(ObjectType owner, Value node,
				Instance parent) {
			super(owner, node, parent);
		}

		public Value getOperator(Scope scope) {
			if (operator == null)
				operator = getProperty("Operator");
			return evaluate(operator, scope);
		}

		public String getOperatorName() {
			return asString(getOperator(getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "Operator");
		}

		public Value getOperand1(Scope scope) {
			if (operand1 == null)
				operand1 = getProperty("Operand1");
			return evaluate(operand1, scope);
		}

		public double getOperand1Value() {
			return asDouble(getOperand1(getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "Operand1");
		}

		public Value getOperand2(Scope scope) {
			if (operand2 == null)
				operand2 = getProperty("Operand2");
			return evaluate(operand2, scope);
		}

		public double getOperand2Value() {
			return asDouble(getOperand2(getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "Operand2");
		}

		@Override
		public Children.Entry getChildEntry(String id) {
			return Children.Ref.none();
		}

		@Override
		public List<Object> getChildren() {
			List<Object> children = new ArrayList<Object>();
			return children;
		}

		@Override
		public Value compute() {
			// Both operands are converted before the operator is known, so Operand2 is read even
			// for "round".
			double op1 = getOperand1Value();
			double op2 = getOperand2Value();

			// Names match case-insensitively. With Operand1 2.5 and Operand2 4, "plus" gives 6.5
			// and "div" gives 0.625. "round" uses only Operand1 and gives the int 3. Division by
			// zero follows double rules, so 1 divided by 0 gives Infinity. Any other name falls
			// through to a Value wrapping null.
			String operatorName = getOperatorName();
			if (operatorName.equalsIgnoreCase("plus"))
				return Value.of((op1 + op2));
			else if (operatorName.equalsIgnoreCase("minus"))
				return Value.of((op1 - op2));
			else if (operatorName.equalsIgnoreCase("mul"))
				return Value.of((op1 * op2));
			else if (operatorName.equalsIgnoreCase("div"))
				return Value.of((op1 / op2));
			else if (operatorName.equalsIgnoreCase("round"))
				return Value.of(((int) Math.round(op1)));
			return Value.of((Object) null);
		}

	}

}
