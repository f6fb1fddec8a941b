/*
 * Defines integer action codes as public static final int constants, adding to the set inherited
 * from BaseActionCodes. Each value is a compile-time constant, so the Java compiler copies the
 * number into every class that reads it, and any of them can serve as a case label in a switch.
 * The declarations sit in blocks that are not in numeric order, starting from 36 as the lowest
 * value here.
 */
package com.jalrolix.function.constants;

import com.jalrolix.common.config.BaseActionCodes;

/**
 * Extending BaseActionCodes lets callers reach both the inherited codes and these through
 * ActionCodes alone. A constant declared here with the same name as an inherited one would hide
 * the inherited one for code that refers to ActionCodes.
 */
public class ActionCodes extends BaseActionCodes {

    /**
     * Each name carries its own number, so renumbering a code means changing both the name and the
     * value. Every class that uses it must then be recompiled, because the compiler inlined the
     * old number there.
     */
    public static final int ACTION_36 = 36;
    public static final int ACTION_37 = 37;
    public static final int ACTION_38 = 38;
    public static final int ACTION_39 = 39;
    public static final int ACTION_40 = 40;
    public static final int ACTION_41 = 41;
    public static final int ACTION_42 = 42;
    public static final int ACTION_43 = 43;
    public static final int ACTION_44 = 44;
    public static final int ACTION_46 = 46;

    /**
     * The block holding 47 through 72 is declared further down, so file order is not numeric
     * order. A new code's value has to be checked against every block before it is added.
     */
    public static final int ACTION_73 = 73;
    public static final int ACTION_74 = 74;
    public static final int ACTION_75 = 75;
    public static final int ACTION_76 = 76;
    public static final int ACTION_77 = 77;
    public static final int ACTION_78 = 78;

    /**
     * The 80 block continues one constant per line, separated by blank lines, up to 99 below.
     */
    public static final int ACTION_80 = 80;
    public static final int ACTION_81 = 81;
    public static final int ACTION_82 = 82;
    public static final int ACTION_83 = 83;
    public static final int ACTION_84 = 84;
    public static final int ACTION_85 = 85;

    public static final int ACTION_86 = 86;

    public static final int ACTION_87 = 87;

    public static final int ACTION_88 = 88;

    public static final int ACTION_89 = 89;

    public static final int ACTION_90 = 90;

    public static final int ACTION_91 = 91;

    public static final int ACTION_92 = 92;

    public static final int ACTION_93 = 93;

    public static final int ACTION_94 = 94;

    public static final int ACTION_95 = 95;

    public static final int ACTION_96 = 96;

    public static final int ACTION_97 = 97;

    public static final int ACTION_98 = 98;

    /**
     * 99 ends this run; values from 100 up appear only after the 126 and 135 blocks.
     */
    public static final int ACTION_99 = 99;

    /**
     * Codes 47 through 72 fill the numbers between the first block and the 73 block above.
     */
    public static final int ACTION_47 = 47;
    public static final int ACTION_48 = 48;
    public static final int ACTION_49 = 49;
    public static final int ACTION_50 = 50;
    public static final int ACTION_51 = 51;
    public static final int ACTION_52 = 52;
    public static final int ACTION_53 = 53;
    public static final int ACTION_54 = 54;
    public static final int ACTION_55 = 55;
    public static final int ACTION_56 = 56;
    public static final int ACTION_57 = 57;
    public static final int ACTION_58 = 58;
    public static final int ACTION_59 = 59;
    public static final int ACTION_60 = 60;
    public static final int ACTION_61 = 61;
    public static final int ACTION_62 = 62;
    public static final int ACTION_63 = 63;
    public static final int ACTION_64 = 64;
    public static final int ACTION_65 = 65;
    public static final int ACTION_66 = 66;
    public static final int ACTION_67 = 67;
    public static final int ACTION_68 = 68;
    public static final int ACTION_69 = 69;
    public static final int ACTION_70 = 70;
    public static final int ACTION_71 = 71;
    public static final int ACTION_72 = 72;

    /**
     * Codes 126 through 134, declared ahead of the 100 block.
     */
    public static final int ACTION_126 = 126;
    public static final int ACTION_127 = 127;
    public static final int ACTION_128 = 128;
    public static final int ACTION_129 = 129;
    public static final int ACTION_130 = 130;
    public static final int ACTION_131 = 131;
    public static final int ACTION_132 = 132;
    public static final int ACTION_133 = 133;
    public static final int ACTION_134 = 134;

    /**
     * Codes 135 through 150; this block also holds the only alias in the class.
     */
    public static final int ACTION_135 = 135;
    public static final int ACTION_136 = 136;
    /**
     * ACTION_136_ALIAS takes its value from ACTION_136, so both read 136 and the alias follows any
     * change to ACTION_136. Because the values are equal, one switch cannot list both as case
     * labels, since the compiler rejects a duplicate label. A comparison against either name
     * matches the same incoming value.
     */
    public static final int ACTION_136_ALIAS = ACTION_136;
    public static final int ACTION_137 = 137;
    public static final int ACTION_138 = 138;
    public static final int ACTION_139 = 139;
    public static final int ACTION_140 = 140;
    public static final int ACTION_141 = 141;
    public static final int ACTION_142 = 142;
    public static final int ACTION_143 = 143;
    public static final int ACTION_144 = 144;
    public static final int ACTION_145 = 145;
    public static final int ACTION_146 = 146;
    public static final int ACTION_147 = 147;
    public static final int ACTION_148 = 148;
    public static final int ACTION_149 = 149;
    public static final int ACTION_150 = 150;

    /**
     * Codes 100 through 125.
     */
    public static final int ACTION_100 = 100;
    public static final int ACTION_101 = 101;
    public static final int ACTION_102 = 102;
    public static final int ACTION_103 = 103;
    public static final int ACTION_104 = 104;
    public static final int ACTION_105 = 105;
    public static final int ACTION_106 = 106;
    public static final int ACTION_107 = 107;
    public static final int ACTION_108 = 108;
    public static final int ACTION_109 = 109;
    public static final int ACTION_110 = 110;
    public static final int ACTION_111 = 111;
    public static final int ACTION_112 = 112;
    public static final int ACTION_113 = 113;
    public static final int ACTION_114 = 114;
    public static final int ACTION_115 = 115;
    public static final int ACTION_116 = 116;
    public static final int ACTION_117 = 117;
    public static final int ACTION_118 = 118;
    public static final int ACTION_119 = 119;
    public static final int ACTION_120 = 120;
    public static final int ACTION_121 = 121;
    public static final int ACTION_122 = 122;
    public static final int ACTION_123 = 123;
    public static final int ACTION_124 = 124;
    public static final int ACTION_125 = 125;

    /**
     * Codes 177 through 202, declared before the 151 block that follows them.
     */
    public static final int ACTION_177 = 177;
    public static final int ACTION_178 = 178;
    public static final int ACTION_179 = 179;
    public static final int ACTION_180 = 180;
    public static final int ACTION_181 = 181;
    public static final int ACTION_182 = 182;
    public static final int ACTION_183 = 183;
    public static final int ACTION_184 = 184;
    public static final int ACTION_185 = 185;
    public static final int ACTION_186 = 186;
    public static final int ACTION_187 = 187;
    public static final int ACTION_188 = 188;
    public static final int ACTION_189 = 189;
    public static final int ACTION_190 = 190;
    public static final int ACTION_191 = 191;
    public static final int ACTION_192 = 192;
    public static final int ACTION_193 = 193;
    public static final int ACTION_194 = 194;
    public static final int ACTION_195 = 195;
    public static final int ACTION_196 = 196;
    public static final int ACTION_197 = 197;
    public static final int ACTION_198 = 198;
    public static final int ACTION_199 = 199;
    public static final int ACTION_200 = 200;
    public static final int ACTION_201 = 201;
    public static final int ACTION_202 = 202;

    /**
     * Codes 151 through 176 sit between the 150 that ends the 135 block and the 177 block above.
     */
    public static final int ACTION_151 = 151;
    public static final int ACTION_152 = 152;
    public static final int ACTION_153 = 153;
    public static final int ACTION_154 = 154;
    public static final int ACTION_155 = 155;
    public static final int ACTION_156 = 156;
    public static final int ACTION_157 = 157;
    public static final int ACTION_158 = 158;
    public static final int ACTION_159 = 159;
    public static final int ACTION_160 = 160;
    public static final int ACTION_161 = 161;
    public static final int ACTION_162 = 162;
    public static final int ACTION_163 = 163;
    public static final int ACTION_164 = 164;
    public static final int ACTION_165 = 165;
    public static final int ACTION_166 = 166;
    public static final int ACTION_167 = 167;
    public static final int ACTION_168 = 168;
    public static final int ACTION_169 = 169;
    public static final int ACTION_170 = 170;
    public static final int ACTION_171 = 171;
    public static final int ACTION_172 = 172;
    public static final int ACTION_173 = 173;
    public static final int ACTION_174 = 174;
    public static final int ACTION_175 = 175;
    public static final int ACTION_176 = 176;


    /**
     * Codes 229 through 233 start the top range. The 203 to 228 run that comes before them
     * numerically is declared last in the class.
     */
    public static final int ACTION_229 = 229;
    public static final int ACTION_230 = 230;
    public static final int ACTION_231 = 231;
    public static final int ACTION_232 = 232;
    public static final int ACTION_233 = 233;

    /**
     * Codes 234 through 246.
     */
    public static final int ACTION_234 = 234;
    public static final int ACTION_235 = 235;
    public static final int ACTION_236 = 236;
    public static final int ACTION_237 = 237;
    public static final int ACTION_238 = 238;
    public static final int ACTION_239 = 239;
    public static final int ACTION_240 = 240;
    public static final int ACTION_241 = 241;
    public static final int ACTION_242 = 242;
    public static final int ACTION_243 = 243;
    public static final int ACTION_244 = 244;
    public static final int ACTION_245 = 245;
    public static final int ACTION_246 = 246;

    /**
     * Code 247 stands alone between two blocks.
     */
    public static final int ACTION_247 = 247;

    /**
     * Codes 248 through 251.
     */
    public static final int ACTION_248 = 248;
    public static final int ACTION_249 = 249;
    public static final int ACTION_250 = 250;
    public static final int ACTION_251 = 251;

    /**
     * These values 203 to 228 close the gap between 202 and 229. The highest code in this class is
     * 251.
     */
    public static final int ACTION_203 = 203;
    /**
     * Every constant in the class except the alias has a name suffix equal to its value. A new
     * code should keep that pattern, so that a number seen at runtime can be traced back to its
     * constant by name.
     */
    public static final int ACTION_204 = 204;
    public static final int ACTION_205 = 205;
    public static final int ACTION_206 = 206;
    public static final int ACTION_207 = 207;
    public static final int ACTION_208 = 208;
    public static final int ACTION_209 = 209;
    public static final int ACTION_210 = 210;
    public static final int ACTION_211 = 211;
    public static final int ACTION_212 = 212;
    public static final int ACTION_213 = 213;
    public static final int ACTION_214 = 214;
    public static final int ACTION_215 = 215;
    public static final int ACTION_216 = 216;
    public static final int ACTION_217 = 217;
    public static final int ACTION_218 = 218;
    public static final int ACTION_219 = 219;
    public static final int ACTION_220 = 220;
    public static final int ACTION_221 = 221;
    public static final int ACTION_222 = 222;
    public static final int ACTION_223 = 223;
    public static final int ACTION_224 = 224;
    public static final int ACTION_225 = 225;
    public static final int ACTION_226 = 226;
    public static final int ACTION_227 = 227;
    /**
     * This is the last declaration in the file, though it is not the largest value.
     */
    public static final int ACTION_228 = 228;

}
