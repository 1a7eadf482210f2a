/*
 * Provider whose kind, fixed at construction, picks what get builds from the three handles. Kind 0
 * builds an OutputTask from the background executor and the output created by secondary, which
 * must be an AdOutputProvider. Any other kind builds a RequestPipeline from primary's stage, a new
 * MergeStage and the key stage from tertiary, which must then be a KeyProvider.
 */
package app.core;

import di.NullChecks;

public final class ProviderFactory implements Provider {
   public final int kind;
   public final ProviderHandle primary;
   public final ProviderHandle secondary;
   public final ProviderHandle tertiary;

   public ProviderFactory(ProviderHandle primary, ProviderHandle secondary, ProviderHandle tertiary, int kind) {
      super();
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
      this.tertiary = tertiary;
   }

   @Override
   public final Object get() {
      switch (this.kind) {
         case 0:
             {
               PooledExecutor config = ExecutorRegistry.background;
                  NullChecks.checkNotNull(config);
               AdOutput output = ((AdOutputProvider)this.secondary).create();
               PolicyComponent policy = (PolicyComponent)this.tertiary.get();
               return new OutputTask(config, output);
            }
         default:
             {
               RequestStage first = (RequestStage)this.primary.get();
               MergeStage second = new MergeStage();
               KeyStage third = ((KeyProvider)this.tertiary).get();
               return new RequestPipeline(first, second, third);
            }
      }
   }
}
