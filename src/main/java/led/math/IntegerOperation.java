/*
 * Builds evaluable instances that do int arithmetic on two operands, with the operation chosen by
 * a named operator. instantiate merges the node with defaults that set both operands to "0" and
 * calls init on the new instance. compute converts both operands with asInt and then reads the
 * operator name. Each property object is fetched once and evaluated against the engine's current
 * scope on every call.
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

public class IntegerOperation extends ObjectType {
	/**
	 * Stays null if parsing the defaults fails, because the exception is only reported.
	 */
	private Value defaults;

	public IntegerOperation() {
		try {
			defaults = Value.PARSER.parse("<Defaults Operand1=\"0\" Operand2=\"0\"/>");
		} catch (ParseException e) {
			ErrorLog.getInstance().report(e);
		}
	}

	@Override
	public Instance instantiate(Value node, Instance parent) {
		Value composed = node.merge(defaults);
		BaseInstance objInstance = new IntegerOperationInstance(this, composed,
				parent);
		objInstance.init();
		return objInstance;
	}

	public static class IntegerOperationInstance extends FunctionInstance implements Evaluable {

		/**
		 * Raw property objects, cached on first use and evaluated again on each access.
		 */
		private Object operator;
		private Object operand1;
		private Object operand2;

		public IntegerOperationInstance(ObjectType owner, Value node,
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

		public int getOperand1Value() {
			return asInt(getOperand1(getEngine().getContext().getScope()),
					getEngine().getContext().getScope(), "Operand1");
		}

		public Value getOperand2(Scope scope) {
			if (operand2 == null)
				operand2 = getProperty("Operand2");
			return evaluate(operand2, scope);
		}

		public int getOperand2Value() {
			return asInt(getOperand2(getEngine().getContext().getScope()),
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
			int op1 = getOperand1Value();
			int op2 = getOperand2Value();
			String operatorName = getOperatorName();
			// "inc" and "dec" act only on Operand1 and return before the other operators are
			// checked. Operand1 7 gives 8 or 6.
			if (operatorName.equalsIgnoreCase("inc")) {
				op1++;
				return Value.of((op1));
			} else if (operatorName.equalsIgnoreCase("dec")) {
				op1--;
				return Value.of((op1));
			}
			// Matched case-insensitively. "mod" and "div" return 0 when Operand2 is 0 instead of
			// throwing ArithmeticException. With 7 and 2, mod gives 1 and div gives 3, truncated.
			// plus, minus and mul wrap on overflow, so Integer.MAX_VALUE plus 1 gives
			// Integer.MIN_VALUE. "random" with Operand1 10 gives an int from 0 to 9. With Operand1
			// 0 it scales by Integer.MAX_VALUE instead.
			if (operatorName.equalsIgnoreCase("plus"))
				return Value.of((op1 + op2));
			else if (operatorName.equalsIgnoreCase("minus"))
				return Value.of((op1 - op2));
			else if (operatorName.equalsIgnoreCase("mod"))
				return Value.of(op2 != 0 ? (op1 % op2) : 0);
			else if (operatorName.equalsIgnoreCase("mul"))
				return Value.of((op1 * op2));
			else if (operatorName.equalsIgnoreCase("div"))
				return Value.of(op2 != 0 ? (op1 / op2) : 0);
			else if (operatorName.equalsIgnoreCase("random"))
				return Value.of(
						(int) (op1 != 0 ? (Math.random() * op1)
								: (Math
										.random() * Integer.MAX_VALUE)));
			// An unmatched operator name yields a Value wrapping null.
			return Value.of((Object) null);
		}
	}

}
