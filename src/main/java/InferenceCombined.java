import java.util.StringTokenizer;

class InferenceCombined {

	String combinedString;
	String factString,ruleString;

	public String createCombinedString (Table factTable, int numFacts, Table ruleTable, int numberOfRules) {

		String resultCombinedString = "";
		String tempString;

		// Fact columns 1 and 2 are joined with "^" between cells and "~" between columns; "@"
		// then separates them from rule columns 0 to 2.
		for (int columnCount=1;columnCount<=2;columnCount++) {
			for (int factCount=1;factCount<=numFacts;factCount++) {
				tempString = factTable.getText(factCount,columnCount);
				// Empty cells, and cells never set (null), become "`" because StringTokenizer
				// merges adjacent delimiters and would shift later columns; for example, facts
				// "A","" over "T","F" give "A^`~T^F@".
				if (tempString == null || tempString.trim().equals(""))
					tempString = "`";
				if ((factCount == 1) && (columnCount == 1)) {
					resultCombinedString = tempString;
				} else if ((factCount == 1) && (columnCount == 2)) {
					resultCombinedString = resultCombinedString +"~"+tempString;
				} else {
					resultCombinedString = resultCombinedString + "^" + tempString;
				}
			}
		}

		resultCombinedString = resultCombinedString + "@";

		for (int columnCount=0;columnCount<=2;columnCount++) {
			for (int ruleCount=1;ruleCount<=numberOfRules;ruleCount++) {
				tempString = ruleTable.getText(ruleCount,columnCount);
				if (tempString == null || tempString.trim().equals(""))
					tempString = "`";
				if ((ruleCount == 1) && (columnCount == 0)) {
					resultCombinedString = resultCombinedString + tempString;
				} else if ((ruleCount == 1) && (columnCount == 1)) {
					resultCombinedString = resultCombinedString +"~"+tempString;
				} else if ((ruleCount == 1) && (columnCount == 2)) {
					resultCombinedString = resultCombinedString +"~"+tempString;
				} else {
					resultCombinedString = resultCombinedString + "^" + tempString;
				}
			}
		}
		combinedString = resultCombinedString;
		return (resultCombinedString);
		}


	public void parseCombinedString (String combinedString) {
		this.combinedString = combinedString;
		// A null string leaves the previous fact and rule parts in place.
		if (combinedString != null) {
			StringTokenizer parserTokenizer = new StringTokenizer(combinedString,"@");//first tokenizer
			factString = parserTokenizer.nextToken();
			// A base saved with no rules has nothing after the "@".
			ruleString = parserTokenizer.hasMoreTokens() ? parserTokenizer.nextToken() : "";
		}
	}

	public void initFactTableFromString (Table factTable) {
		int rowCounter=0,columnCounter=0;

		if (combinedString != null)
			parseCombinedString (combinedString);
		StringTokenizer factColumnParserTokenizer = new StringTokenizer(factString,"~");
		while (factColumnParserTokenizer.hasMoreTokens()) {
			rowCounter=0;
			columnCounter += 1;
			StringTokenizer factRowParserTokenizer=new StringTokenizer(factColumnParserTokenizer.nextToken(),"^");
			while (factRowParserTokenizer.hasMoreTokens()) {
				String tempToken = factRowParserTokenizer.nextToken();
				if (tempToken.equals("`"))
					tempToken = ""; //marker for an empty cell
				String stringRowCounter = (new Integer(++rowCounter)).toString();
				// The first column also writes the row number into column 0 as the fact's ID.
				if (columnCounter == 1)
					factTable.setText(stringRowCounter,rowCounter,0);
				factTable.setText (tempToken,rowCounter,columnCounter);
			}
		}
	}

	public void initRuleTableFromString (Table ruleTable) {
		int rowCounter=0,columnCounter=0;

		if (combinedString != null)
			parseCombinedString (combinedString);
		StringTokenizer ruleColumnParserTokenizer = new StringTokenizer(ruleString,"~");
		while (ruleColumnParserTokenizer.hasMoreTokens()) {
			rowCounter=0;
			columnCounter += 1;
			StringTokenizer ruleRowParserTokenizer=new StringTokenizer(ruleColumnParserTokenizer.nextToken(),"^");
			while (ruleRowParserTokenizer.hasMoreTokens()) {
				String tempToken = ruleRowParserTokenizer.nextToken();
				if (tempToken.equals("`"))
					tempToken = ""; //marker for an empty cell
				// columnCounter - 1 maps parsed columns back to table columns 0 to 2.
				ruleTable.setText (tempToken,++rowCounter,columnCounter-1);
			}
		}
	}

}
